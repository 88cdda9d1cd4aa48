package com.fr.gather_1.webservice.outPutBean;

/**
 * 
 * 初始化APP的OSS客户端输出Bean
 *
 */
public class InitAppOSSClientOutputBean extends AppWebServiceOutBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417327L;

    /**
     * OSS服务地址field（例：http://127.0.0.1:18080/oss）
     */
    private String endpoint;

    /**
     * Bucket名field
     */
    private String bucketName;

    /**
     * AccessKeyIdfield
     */
    private String accessKeyId;

    /**
     * AccessKeySecretfield
     */
    private String accessKeySecret;

    /**
     *  getEndpoint
     * @return String   endpoint
     */
    public String getEndpoint()
    {
        return endpoint;
    }

    /**
     *  getBucketName
     * @return String   bucketName
     */
    public String getBucketName()
    {
        return bucketName;
    }

    /**
     *  getAccessKeyId
     * @return String   accessKeyId
     */
    public String getAccessKeyId()
    {
        return accessKeyId;
    }

    /**
     *  getAccessKeySecret
     * @return String   accessKeySecret
     */
    public String getAccessKeySecret()
    {
        return accessKeySecret;
    }

}
