/*
 * Encrypts and decrypts the file at a CustomerRecord's fileSavePath in place, and keeps the
 * record's encryptFlg in step through CustomerRecordDao. encrypt and decrypt first check the file
 * and the flag, then crypt writes the result to a .tmp file beside the original and renames it
 * over the original. The flag is saved only when crypt returns true, so after a failure both the
 * file and the flag stay as they were. prepareFile is the entry point before an upload.
 */
package com.fr.gather_1.util;

import com.fr.gather_1.comm.dao.CustomerRecordDao;
import com.fr.gather_1.comm.entity.CustomerRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 档案文件的加密保存。文件在其保存路径（fileSavePath）上原地加密、解密（AES/CBC，文件头为16字节IV）。
 * encryptFlg："0" 明文，"1" 已加密，null 本地无文件。标志由本类保存到数据库。fileKey（OSS对象键）不变。
 */
public class RecordFileHelper {

    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "YCGather_gather1".getBytes(StandardCharsets.US_ASCII);
    /**
     * Equals the AES block size. The IV is stored as the first 16 bytes of an encrypted file and
     * read back from there on decrypt.
     */
    private static final int IV_LENGTH = 16;

    /**
     * 加密档案文件（已加密或无文件时不处理）
     */
    public static void encrypt(CustomerRecord record) {
        File file = getFile(record);
        // A flag of "1" is skipped so a file is never encrypted twice; "0" or null with a file
        // present goes ahead.
        if (file == null || "1".equals(record.getEncryptFlg())) {
            return;
        }
        if (crypt(file, Cipher.ENCRYPT_MODE)) {
            saveFlg(record, "1");
        }
    }

    /**
     * 解密档案文件，以便查看（未加密或无文件时不处理）
     */
    public static void decrypt(CustomerRecord record) {
        File file = getFile(record);
        // Only a flag of "1" triggers decryption; for example, a null flag with a file on disk is
        // left alone.
        if (file == null || !"1".equals(record.getEncryptFlg())) {
            return;
        }
        if (crypt(file, Cipher.DECRYPT_MODE)) {
            saveFlg(record, "0");
        }
    }

    /**
     * 上传前调用：本地无文件时标志置为null，明文文件加密后再上传
     */
    public static void prepareFile(CustomerRecord record) {
        // When there is no file, the flag is set to null, and the database is written only if the
        // flag was not already null.
        if (getFile(record) == null) {
            if (record.getEncryptFlg() != null) {
                saveFlg(record, null);
            }
        } else {
            encrypt(record);
        }
    }

    private static File getFile(CustomerRecord record) {
        if (record.getFileSavePath() == null) {
            return null;
        }
        File file = new File(record.getFileSavePath());
        // A missing path or a directory counts as no file, so callers treat both like a null
        // fileSavePath.
        return file.isFile() ? file : null;
    }

    private static void saveFlg(CustomerRecord record, String encryptFlg) {
        record.setEncryptFlg(encryptFlg);
        // The record object and its stored row are both updated, using a new DAO on each call.
        new CustomerRecordDao().update(record);
    }

    /**
     * 经临时文件加密或解密，成功后替换原文件
     */
    private static boolean crypt(File file, int mode) {
        // The temporary file sits in the same directory, so the final rename stays inside one
        // folder.
        File tmpFile = new File(file.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(tmpFile);
            byte[] iv = new byte[IV_LENGTH];
            if (mode == Cipher.ENCRYPT_MODE) {
                // Each encryption uses a fresh random IV, so the same content encrypts differently
                // each time.
                new SecureRandom().nextBytes(iv);
                out.write(iv);
            } else if (readFully(in, iv) < IV_LENGTH) {
                throw new IOException("encrypted file too short: " + file);
            }
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));

            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // update may return null while less than a full block is buffered; those bytes
                // come out in a later call or in doFinal.
                byte[] output = cipher.update(buffer, 0, len);
                if (output != null) {
                    out.write(output);
                }
            }
            // doFinal adds PKCS5 padding when encrypting, so a 100-byte file becomes 16 IV bytes
            // plus 112 bytes of ciphertext. On decrypt, bad padding throws a
            // GeneralSecurityException, and crypt returns false.
            out.write(cipher.doFinal());
            // Both streams are closed and set to null before the rename, so the rename sees
            // complete output and finally does not close them again.
            out.close();
            out = null;
            in.close();
            in = null;
            // 重命名会替换原文件
            return tmpFile.renameTo(file);
        } catch (IOException | GeneralSecurityException e) {
            Logger.error("RecordFileHelper: " + file, e);
            return false;
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
            // After a successful rename the temporary file is gone and this does nothing; after a
            // failure it removes the partial output.
            tmpFile.delete();
        }
    }

    /**
     * Loops because a single read may return fewer bytes than asked; returns the count read before
     * end of stream, for example 10 for a 10-byte file.
     */
    private static int readFully(InputStream in, byte[] b) throws IOException {
        int total = 0;
        while (total < b.length) {
            int len = in.read(b, total, b.length - total);
            if (len == -1) {
                break;
            }
            total += len;
        }
        return total;
    }
}
