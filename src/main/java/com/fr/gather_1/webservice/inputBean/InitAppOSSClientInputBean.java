package com.fr.gather_1.webservice.inputBean;

/**
 * 
 * 初始化APP的OSS客户端输入参数
 *
 */
public class InitAppOSSClientInputBean extends AppWebServiceInputBean
{

    /** ビルドシリアル番号 */
    private static final long serialVersionUID = 3835804065159417315L;
    
}
