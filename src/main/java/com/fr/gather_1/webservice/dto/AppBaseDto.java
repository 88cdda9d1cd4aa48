package com.fr.gather_1.webservice.dto;

import java.io.Serializable;

/**
 * 
 * APP系统基础情报项目
 *
 */
public class AppBaseDto implements Serializable
{
    /** seria1UID */
    private static final long serialVersionUID = 4294506471555355744L;
}
