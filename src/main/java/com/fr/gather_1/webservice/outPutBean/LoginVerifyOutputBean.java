/*
 * Response bean for login verification. Besides the result, remark and message type from
 * AppWebServiceOutBean, it carries the user's info and five lists: dictionaries, configs, records,
 * record configs and authorities. The class declares getters only, so its fields keep their
 * defaults unless they are set from outside its methods, and a caller reads them after the
 * inherited result.
 */
package com.fr.gather_1.webservice.outPutBean;

import com.fr.gather_1.comm.cache.bean.UserInfo;
import com.fr.gather_1.comm.entity.Authority;
import com.fr.gather_1.comm.entity.Config;
import com.fr.gather_1.comm.entity.Dictionary;
import com.fr.gather_1.comm.entity.Record;
import com.fr.gather_1.comm.entity.RecordConfig;

import java.util.List;

/**
 * 
 * 登陆验证Service输出Bean
 *
 */
public class LoginVerifyOutputBean extends AppWebServiceOutBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417322L;

    /**
     * 用户情报field
     */
    private UserInfo userInfo;

    /**
     * 字典一览field
     */
    private List<Dictionary> dictionarys;

    /**
     * 配置一览field
     */
    private List<Config> configs;

    /**
     * 影像一览field
     */
    private List<Record> records;

    /**
     * 影像配置一览field
     */
    private List<RecordConfig> recordConfigs;

    /**
     * 权限一览field
     */
    private List<Authority> authoritys;

    /**
     *  getUserInfo
     * @return UserInfo   userInfo
     */
    public UserInfo getUserInfo()
    {
        // Null when the reply carried no user info.
        return userInfo;
    }

    /**
     *  getDictionarys
     * @return List<Dictionary>   dictionarys
     */
    public List<Dictionary> getDictionarys()
    {
        // Returns the stored list itself, not a copy, so changes to it show in the bean. It is
        // null when no value was set.
        return dictionarys;
    }

    /**
     *  getConfigs
     * @return List<Config>   configs
     */
    public List<Config> getConfigs()
    {
        return configs;
    }

    /**
     *  getRecords
     * @return List<Record>   records
     */
    public List<Record> getRecords()
    {
        return records;
    }

    /**
     *  getRecordConfigs
     * @return List<RecordConfig>   recordConfigs
     */
    public List<RecordConfig> getRecordConfigs()
    {
        return recordConfigs;
    }

    /**
     *  getAuthoritys
     * @return List<Authority>   authoritys
     */
    public List<Authority> getAuthoritys()
    {
        // Like the other list getters, this may return null rather than an empty list.
        return authoritys;
    }

}
