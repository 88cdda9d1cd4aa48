package com.fr.gather_1.webservice.dto;

/**
 * 
 * 影像情报项目
 *
 */
public class CustomerRecordInfoDto extends AppBaseDto
{
    /** seria1UID */
    private static final long serialVersionUID = 4294346471555355743L;
    
    /** OSS的FileId */
    private String fileId;
    
    /** 录像视频ID */
    private String recordId;
    
    /** 录像视频分辨率的高 */
    private Integer fileHeight;
    
    /** 录像视频分辨率的宽 */
    private Integer fileWidth;
    
    /** 录像开始时间 */
    private String videoStartDatetime;
    
    /** 录像结束时间 */
    private String videoEndDatetime;
    
    /** 录像转向 */
    private Integer videoOrientation;
    
    /** 视频下载时间 */
    private String recordDownloadDatetime;
    
    /** 视频更新时间 */
    private String recordUpdateDatetime;
    
    /** 客户录像ID */
    private int customerRecordId;
    
    /** 文件名 */
    private String fileName;
    
    /** 文件保存路径 */
    private String fileSavePath;
    
    /** 文件加密标志 */
    private String encryptFlg;
    
    /** 文件上传标志 */
    private String uploadFlg;
    
    /** 文件加密的密钥 */
    private String fileKey;

    /**
     *  getFileId
     * @return String   fileId
     */
    public String getFileId()
    {
        return fileId;
    }

    /**
     * setFileId
     * @param fileId String
     */
    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }
    
    
    /**
     *  getRecordId
     * @return String   recordId
     */
    public String getRecordId()
    {
        return recordId;
    }

    /**
     * setRecordId
     * @param recordId String
     */
    public void setRecordId(String recordId)
    {
        this.recordId = recordId;
    }

    /**
     *  getFileHeight
     * @return Integer   fileHeight
     */
    public Integer getFileHeight()
    {
        return fileHeight;
    }

    /**
     * setFileHeight
     * @param fileHeight Integer
     */
    public void setFileHeight(Integer fileHeight)
    {
        this.fileHeight = fileHeight;
    }

    /**
     *  getFileWidth
     * @return Integer   fileWidth
     */
    public Integer getFileWidth()
    {
        return fileWidth;
    }

    /**
     * setFileWidth
     * @param fileWidth Integer
     */
    public void setFileWidth(Integer fileWidth)
    {
        this.fileWidth = fileWidth;
    }

    /**
     *  getVideoStartDatetime
     * @return String   videoStartDatetime
     */
    public String getVideoStartDatetime()
    {
        return videoStartDatetime;
    }

    /**
     * setVideoStartDatetime
     * @param videoStartDatetime String
     */
    public void setVideoStartDatetime(String videoStartDatetime)
    {
        this.videoStartDatetime = videoStartDatetime;
    }

    /**
     *  getVideoEndDatetime
     * @return String   videoEndDatetime
     */
    public String getVideoEndDatetime()
    {
        return videoEndDatetime;
    }

    /**
     * setVideoEndDatetime
     * @param videoEndDatetime String
     */
    public void setVideoEndDatetime(String videoEndDatetime)
    {
        this.videoEndDatetime = videoEndDatetime;
    }

    /**
     *  getVideoOrientation
     * @return Integer   videoOrientation
     */
    public Integer getVideoOrientation()
    {
        return videoOrientation;
    }

    /**
     * setVideoOrientation
     * @param videoOrientation Integer
     */
    public void setVideoOrientation(Integer videoOrientation)
    {
        this.videoOrientation = videoOrientation;
    }

    /**
     *  getRecordDownloadDatetime
     * @return String   recordDownloadDatetime
     */
    public String getRecordDownloadDatetime()
    {
        return recordDownloadDatetime;
    }

    /**
     * setRecordDownloadDatetime
     * @param recordDownloadDatetime String
     */
    public void setRecordDownloadDatetime(String recordDownloadDatetime)
    {
        this.recordDownloadDatetime = recordDownloadDatetime;
    }

    /**
     *  getRecordUpdateDatetime
     * @return String   recordUpdateDatetime
     */
    public String getRecordUpdateDatetime()
    {
        return recordUpdateDatetime;
    }

    /**
     * setRecordUpdateDatetime
     * @param recordUpdateDatetime String
     */
    public void setRecordUpdateDatetime(String recordUpdateDatetime)
    {
        this.recordUpdateDatetime = recordUpdateDatetime;
    }

    /**
     *  getCustomerRecordId
     * @return int   customerRecordId
     */
    public int getCustomerRecordId()
    {
        return customerRecordId;
    }

    /**
     * setCustomerRecordId
     * @param customerRecordId int
     */
    public void setCustomerRecordId(int customerRecordId)
    {
        this.customerRecordId = customerRecordId;
    }

    /**
     *  getFileName
     * @return String   fileName
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * setFileName
     * @param fileName String
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     *  getFileSavePath
     * @return String   fileSavePath
     */
    public String getFileSavePath()
    {
        return fileSavePath;
    }

    /**
     * setFileSavePath
     * @param fileSavePath String
     */
    public void setFileSavePath(String fileSavePath)
    {
        this.fileSavePath = fileSavePath;
    }

    /**
     *  getEncryptFlg
     * @return String   encryptFlg
     */
    public String getEncryptFlg()
    {
        return encryptFlg;
    }

    /**
     * setEncryptFlg
     * @param encryptFlg String
     */
    public void setEncryptFlg(String encryptFlg)
    {
        this.encryptFlg = encryptFlg;
    }

    /**
     *  getUploadFlg
     * @return String   uploadFlg
     */
    public String getUploadFlg()
    {
        return uploadFlg;
    }

    /**
     * setUploadFlg
     * @param uploadFlg String
     */
    public void setUploadFlg(String uploadFlg)
    {
        this.uploadFlg = uploadFlg;
    }

    /**
     *  getFileKey
     * @return String   fileKey
     */
    public String getFileKey()
    {
        return fileKey;
    }

    /**
     * setFileKey
     * @param fileKey String
     */
    public void setFileKey(String fileKey)
    {
        this.fileKey = fileKey;
    }
    
    
    
    
    
}
