/*
 * Request bean for fetching businesses that need correcting: it adds one mode string to the fields
 * of AppWebServiceInputBean.
 */
package com.fr.gather_1.webservice.inputBean;

/**
 * 
 * 待修正案件取得Service输入Bean
 *
 */
public class GetReturnBusinessInputBean extends AppWebServiceInputBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417318L;

    /**
     * 取得模式field（0：通常 1：退件）
     */
    private String mode;

    /**
     * setMode
     * @param mode String
     */
    public void setMode(String mode)
    {
        // Stored as given, so a value other than 0 or 1 is not refused here.
        this.mode = mode;
    }

}
