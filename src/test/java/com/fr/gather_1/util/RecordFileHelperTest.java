package com.fr.gather_1.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fr.gather_1.comm.dao.CustomerRecordDao;
import com.fr.gather_1.comm.entity.CustomerRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class RecordFileHelperTest {

    private CustomerRecordDao dao;
    private CustomerRecord record;
    private File file;
    private byte[] content = new byte[20000];

    @Before
    public void setUp() throws IOException {
        new Random(1).nextBytes(content);
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1.jpg");
        Files.write(file.toPath(), content);
        dao = new CustomerRecordDao();
        record = new CustomerRecord();
        record.setRecordId("R1");
        record.setUploadFlg("1");
        record.setEncryptFlg("0");
        record.setFileSavePath(file.getAbsolutePath());
        dao.create(record);
    }

    private String storedFlg() {
        return dao.queryById(record.getId()).getEncryptFlg();
    }

    @Test
    public void encryptsInPlaceAndDecryptsBack() throws IOException {
        RecordFileHelper.encrypt(record);
        assertEquals("1", storedFlg());
        assertFalse(Arrays.equals(content, Files.readAllBytes(file.toPath())));

        // 已加密的文件不再加密
        RecordFileHelper.encrypt(record);
        RecordFileHelper.decrypt(record);
        assertEquals("0", storedFlg());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertNull(dao.queryById(record.getId()).getFileKey());
    }

    @Test
    public void prepareEncryptsPlainFileAndClearsFlagWithoutFile() {
        RecordFileHelper.prepareFile(record);
        assertEquals("1", storedFlg());

        file.delete();
        RecordFileHelper.prepareFile(record);
        assertNull(storedFlg());
    }
}
