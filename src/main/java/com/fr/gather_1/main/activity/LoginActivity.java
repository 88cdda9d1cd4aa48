/*
 * Signs the user in against the login web service and then decides where to go next. attemptLogin
 * runs validateInput, which also stores the two fields in loginId and password. It then checks the
 * network and runs a WebserviceAsyncTask whose produce step calls requestLogin and whose result
 * goes to handleLoginResult. A successful result cancels pending uploads, fills the session cache
 * and updates UserPrefs. It then routes to MainActivity, back to an existing MainActivity, or to
 * GestureLockSetActivity, depending on the forced-login flag and the fromForgetGestureLock and
 * fromUpdateConfig extras. A separate dialog sends a forgotten-password request using the same
 * network check and task pattern.
 */
package com.fr.gather_1.main.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.OssManager;
import com.fr.gather_1.R;
import com.fr.gather_1.UserPrefs;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.comm.widget.DropEditText;
import com.fr.gather_1.util.DensityUtil;
import com.fr.gather_1.util.MessageHandler;
import com.fr.gather_1.util.NetworkUtils;
import com.fr.gather_1.util.NumberFormatUtils;
import com.fr.gather_1.util.PropertiesLoader;
import com.fr.gather_1.util.ScreenUtils;
import com.fr.gather_1.webservice.config.ServiceConfig;
import com.fr.gather_1.webservice.inputBean.ForgetLoginPwdInputBean;
import com.fr.gather_1.webservice.inputBean.LoginVerifyInputBean;
import com.fr.gather_1.webservice.outPutBean.ForgetLoginPwdOutputBean;
import com.fr.gather_1.webservice.outPutBean.LoginVerifyOutputBean;
import com.fr.gather_1.webservice.service.ForgetLoginPwdService;
import com.fr.gather_1.webservice.service.LoginVerifyService;
import com.fr.gather_1.webservice.task.WebserviceAsyncTask;

import java.util.List;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity {

    private SessionCache cacheManager;
    private UserPrefs appConfig;

    private DropEditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView forgetPwdText;
    /**
     * Held in a field; each login attempt that passes validation and the network check replaces it
     * with a new task.
     */
    private WebserviceAsyncTask<LoginVerifyOutputBean> loginTask;

    /**
     * forcedLogin is captured in onCreate, before handleLoginResult clears the stored force-login
     * flag, so routing still sees the value the screen started with.
     */
    private boolean fromForgetGestureLock, fromUpdateConfig, forcedLogin;
    /**
     * Filled by validateInput and read later by requestLogin and handleLoginResult, so validation
     * must run before a login request is built.
     */
    private String loginId, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        MyApplication app = MyApplication.getInstance();
        cacheManager = app.getDataCache();
        appConfig = app.getUserPrefs();

        Intent intent = getIntent();
        fromForgetGestureLock = intent.getBooleanExtra("fromForgetGestureLock", false);
        fromUpdateConfig = intent.getBooleanExtra("fromUpdateConfig", false);
        forcedLogin = appConfig.isForceLogin();

        initViews();
        setupViews();
    }

    /** 初始化视图容器 */
    private void initViews() {
        accountEdit = (DropEditText) findViewById(R.id.login_name_edt);
        passwordEdit = (EditText) findViewById(R.id.login_pwd_edt);
        loginButton = (Button) findViewById(R.id.login_btn);
        forgetPwdText = (TextView) findViewById(R.id.txtForgetPwd);
    }

    /** 初始化视图数据 */
    private void setupViews() {
        // Shifts the drop-down list 4 dp to the left, converted to pixels for this device's
        // density.
        accountEdit.setPopupXOffset(DensityUtil.dip2px(this, -4.0f));

        // Earlier successful login ids feed the account drop-down; when any exist, the first one
        // is pre-filled and focus moves to the password field.
        List<String> successLoginIds = appConfig.getSuccessLoginIds();
        accountEdit.setAdapter(new DropEditText.DropListAdapter(this, successLoginIds));
        if (successLoginIds != null && successLoginIds.size() > 0) {
            accountEdit.setText(successLoginIds.get(0));
            passwordEdit.requestFocus();
        }

        accountEdit.setOnItemClickListener(new DropEditText.OnItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
            }

            // Choosing another account clears any password typed for the previous one before
            // focusing the field.
            @Override
            public void onItemChosen(String item) {
                // 使密码输入框请求到焦点
                passwordEdit.setText("");
                passwordEdit.requestFocus();
            }
        });

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // The notice stays visible until a login succeeds, because handleLoginResult sets the
        // first-login flag only then.
        if (!appConfig.isFirstLogined()) {
            findViewById(R.id.login_must_tv).setVisibility(View.VISIBLE);
        }

        // 忘记密码
        forgetPwdText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetPasswordDialog();
            }
        });

        if (activityStack.getSize() == 1) {
            hideTopBar();
        }
    }

    /**
     * 登陆
     */
    private void attemptLogin() {
        // A non-null message means one field is empty; it is shown as a toast and no request is
        // made.
        String errorMessage = validateInput();

        if (errorMessage != null) {
            showToast(errorMessage, Toast.LENGTH_SHORT);
        } else {
            // The task is built only when the network check calls onAllowed; onRejected does
            // nothing, so the user stays on this screen.
            NetworkUtils.checkNetwork(this, false, new NetworkUtils.NetworkCallback() {
                @Override
                public void onAllowed() {
                    // The task receives the version-check mode, this activity, the loading text
                    // and the common timeout; produce builds and sends the request, and onResult
                    // receives whatever it returned, null included.
                    loginTask = new WebserviceAsyncTask<>(WebserviceAsyncTask.VERSION_CHECK.APP_VERSION_ONLY,
                            LoginActivity.this,
                            new WebserviceAsyncTask.Callback<LoginVerifyOutputBean>() {

                                private LoginVerifyOutputBean doLogin() {
                                    return requestLogin();
                                }

                                private void onLoginResult(LoginVerifyOutputBean result) {
                                    handleLoginResult(result);
                                }

                                @Override
                                public LoginVerifyOutputBean produce() {
                                    return doLogin();
                                }

                                @Override
                                public void onResult(LoginVerifyOutputBean result) {
                                    onLoginResult(result);
                                }
                            }, getString(R.string.login_msg_logining),
                            ServiceConfig.TimeoutConfig.commonTimeout);
                    // The thread pool executor lets this task run alongside other AsyncTasks
                    // instead of queuing behind them on the default serial executor.
                    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                public void onRejected() {
                }
            });
        }
    }

    /** 校验输入值
     * @return 错误信息，若输入合法则为空 */
    private String validateInput() {
        // Only the first problem is reported: with both fields empty, the message names the login
        // id, not the password.
        String error = null;
        loginId = accountEdit.getText().toString();
        password = passwordEdit.getText().toString();

        if (NumberFormatUtils.isEmpty(loginId)) {
            error = getString(R.string.comm_msg_input_empty, getString(R.string.login_txt_loginId));
        } else if (NumberFormatUtils.isEmpty(password)) {
            error = getString(R.string.comm_msg_input_empty, getString(R.string.login_txt_password));
        }

        return error;
    }

    /** 登陆请求 */
    private LoginVerifyOutputBean requestLogin() {
        // Besides the credentials, the request carries the app key from PropertiesLoader and
        // device details: the model, the OS release prefixed with "android ", the MAC address and
        // the phone number.
        LoginVerifyInputBean inputBean = new LoginVerifyInputBean();
        inputBean.setLoginId(loginId);
        inputBean.setPassword(password);
        inputBean.setAppKey(PropertiesLoader.getAppKey());
        inputBean.setModel(Build.MODEL);
        inputBean.setOs("android " + Build.VERSION.RELEASE);
        inputBean.setMac(NetworkUtils.getMacAddress());
        inputBean.setTel(ScreenUtils.getPhoneNumber());

        return new LoginVerifyService().loginVerify(inputBean);
    }

    /**
     * 处理登陆结果
     */
    private void handleLoginResult(LoginVerifyOutputBean loginResult) {
        // A null result and a result whose flag is false both stop here; only the false case shows
        // the server's message.
        if (loginResult != null) {
            if (!loginResult.isResult()) {
                MessageHandler.handleServerMessage(this, loginResult);
                return;
            }
        } else {
            // 结果为null时不处理
            return;
        }

        // Pending uploads are cancelled before the new session's caches are built; the OSS client
        // is reset only when ScreenUtils.needsOssReset says so.
        OssManager.cancelAllUploads();
        if (ScreenUtils.needsOssReset()) {
            OssManager.reset();
        }

        // The login result must be set before initCaches, and the config version is read from the cache
        // after it.
        cacheManager.setLoginResult(loginResult);
        // 初始化cache.
        cacheManager.initCaches();

        // 保存用户配置
        appConfig.setConfigVersion(cacheManager.getConfigVersion());
        // Records the id among the successful logins that setupViews later offers in the account
        // drop-down.
        appConfig.addSuccessLoginId(loginId);
        // 首次登陆过
        appConfig.setFirstLogined(true);
        // 取消强制登陆
        appConfig.setForceLogin(false);

        // The verification screen that sent the user here is finished, so it is not left on the
        // stack behind the gesture setup that follows.
        if (fromForgetGestureLock) {
            GestureLockVerifyActivity gestureActivity = (GestureLockVerifyActivity) activityStack
                    .findActivity(GestureLockVerifyActivity.class);
            if (gestureActivity != null) {
                gestureActivity.finish();
            }
        }

        // An already running MainActivity reloads its tabs for the newly signed-in session.
        MainActivity mainActivity = (MainActivity) activityStack.findActivity(MainActivity.class);
        if (mainActivity != null) {
            mainActivity.refreshBiz();
        }

        // A forced login with a non-empty stored gesture pattern goes straight to MainActivity. An
        // existing MainActivity outside the forgotten-gesture flow is returned to. Every other
        // case, such as a login with no MainActivity running, goes to gesture lock setup.
        if (forcedLogin && appConfig.getGestureLockPwd().length() > 0) {
            // 设置了手势锁，则直接进入首页
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
            finish();
        } else if (mainActivity != null && !fromForgetGestureLock) {
            // After a configuration update, the dialog hides its negative button and is marked not
            // dismissible, and its positive action exits the app.
            if (fromUpdateConfig) {
                ConfirmDialog confirmDlg = new ConfirmDialog(this, R.string.comm_msg_config_updated);
                confirmDlg.hideNegativeButton();
                confirmDlg.setPositiveAction(new CustomDialog.PositiveAction() {
                    @Override
                    public void perform(View triggeredView) {
                        MyApplication.getInstance().exitApp();
                    }
                });
                confirmDlg.setDismissible(false);
                confirmDlg.show();
            } else {
                finishWithAnim();
            }
        } else {
            // 跳转到手势锁设置
            Intent intent = new Intent(this, GestureLockSetActivity.class);
            // Passing the flag on makes the set screen hide its top bar and ignore the back key.
            if (fromForgetGestureLock) {
                intent.putExtra("fromForgetGestureLock", true);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
            finish();
        }
    }

    /**
     * 忘记密码
     */
    private void showForgetPasswordDialog() {
        final CustomDialog dlg = new CustomDialog(this);
        View contentView = View.inflate(this, R.layout.login_dialog_forget_password, null);
        dlg.addContent(contentView);
        final EditText editLoginId = (EditText) contentView.findViewById(R.id.edtLoginId);
        // Pre-filled with whatever the account field currently holds.
        editLoginId.setText(accountEdit.getText());

        dlg.setPositiveAction(new CustomDialog.PositiveAction() {
            @Override
            public void perform(View triggeredView) {
                // The id is trimmed, so an id of only spaces shows a toast and returns before the
                // dialog is cancelled.
                String loginId = editLoginId.getText().toString().trim();
                if (loginId.length() == 0) {
                    showToastRes(R.string.login_msg_forget_pwd_loginId_empty, Toast.LENGTH_SHORT);
                    return;
                }

                ForgetLoginPwdInputBean inputBean = new ForgetLoginPwdInputBean();
                inputBean.setLoginId(loginId);

                // The request is started before the dialog is cancelled; its outcome appears in a
                // new dialog, not in this one.
                requestForgetPassword(inputBean);
                dlg.cancel();
            }
        }, false);
        dlg.show();
    }

    /** 忘记密码 */
    private void requestForgetPassword(final ForgetLoginPwdInputBean inputBean) {
        NetworkUtils.checkNetwork(this, false, new NetworkUtils.NetworkCallback() {
            @Override
            public void onAllowed() {
                WebserviceAsyncTask<ForgetLoginPwdOutputBean> task = new WebserviceAsyncTask<ForgetLoginPwdOutputBean>(
                        WebserviceAsyncTask.VERSION_CHECK.APP_VERSION_ONLY, LoginActivity.this,
                        new WebserviceAsyncTask.Callback<ForgetLoginPwdOutputBean>() {
                            private ForgetLoginPwdOutputBean sendRequest() {
                                return new ForgetLoginPwdService().forgetLoginPwd(
                                        inputBean);
                            }

                            private void onForgetResult(ForgetLoginPwdOutputBean outputBean) {
                                // A null result is ignored; on success the server's remark is
                                // shown in a dialog with its negative button hidden and marked not
                                // dismissible.
                                if (outputBean != null) {
                                    if (outputBean.isResult()) {
                                        ConfirmDialog dialog = new ConfirmDialog(LoginActivity.this,
                                                outputBean.getRemark());
                                        dialog.hideNegativeButton();
                                        dialog.setDismissible(false);
                                        dialog.show();
                                    } else {
                                        MessageHandler.handleServerMessage(LoginActivity.this, outputBean);
                                    }
                                }
                            }

                            @Override
                            public ForgetLoginPwdOutputBean produce() {
                                return sendRequest();
                            }

                            @Override
                            public void onResult(ForgetLoginPwdOutputBean result) {
                                onForgetResult(result);
                            }
                        }, getString(R.string.login_msg_forget_pwd_sending),
                        ServiceConfig.TimeoutConfig.commonTimeout);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onRejected() {
            }
        });
    }
}
