package com.fr.gather_1.webservice.outPutBean;

import java.io.Serializable;

/**
 * 
 * APP服务输出公共基类
 *
 */
public class AppWebServiceOutBean implements Serializable
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417320L;

    /**
     * 处理结果field（true：成功）
     */
    private boolean result;

    /**
     * 提示信息field
     */
    private String remark;

    /**
     * 提示信息显示方式field（0：短Toast 1：长Toast 2：对话框 3：不显示）
     */
    private String messageType;

    /**
     *  isResult
     * @return boolean   result
     */
    public boolean isResult()
    {
        return result;
    }

    /**
     *  getRemark
     * @return String   remark
     */
    public String getRemark()
    {
        return remark;
    }

    /**
     *  getMessageType
     * @return String   messageType
     */
    public String getMessageType()
    {
        return messageType;
    }

}
