/*
 * Shows a real-name verification form for the player stored in the RealNameAuth singleton's
 * temporary data, checks name, ID type and ID number locally, and posts them through
 * RealNameAuthMng. onCreate loads the layout, then handlerIntent reads the nickname, initRes
 * resolves every resource by name through ResID and attaches one shared click listener, and
 * initData fills the greeting text. The network callback hides the progress dialog, sets
 * isRealAuth and reuses a single result dialog for both success and failure. The user leaves
 * through the back control or the result dialog, which call either loginGame or notifyFail, and
 * onDestroy resets the temporary data.
 */
package com.tencent.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.RealNameAuthInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.eIDType;
import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.locallog.SaveLogHelper;
import com.tencent.msdk.login.LoginManager;
import com.tencent.msdk.login.RealNameAuth;
import com.tencent.msdk.request.MsdkDataReport;
import com.tencent.msdk.request.RealNameAuthMng;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.ResID;
import com.tencent.smtt.sdk.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resource IDs are looked up by name at runtime rather than through R, so every int ID field below
 * is 0 until initRes or showWebDialog resolves it; the click listener compares view IDs against
 * these fields.
 */
public class NameAuthActivity extends Activity {

    /**
     * Resolved in initRes; a click on this view ends the activity after either logging the game in
     * or reporting the cancel.
     */
    private int id_back;

    private EditText mName;
    private TextView mIdentityType;
    private EditText mIdentityNum;
    private TextView mProvince;
    private EditText mCity;

    // 弹窗
    private View dialogView;

    /**
     * Style resource used by both the result dialog and the agreement web dialog.
     */
    private int style_dialog;

    private TextView mTips;
    private TextView mTipsDes;
    private Button mConfirm;
    private View mTipsQQ;
    private ImageView mImgTips;
    private Dialog mResultDialog;
    /**
     * Filled from the temporary data in handlerIntent and shown HTML-escaped in the greeting.
     */
    private String mNickName = "";

    private TextView mDes1;
    // 进度条对话框
    private ProgressDialog mProgressDialog;

    /**
     * Set true only by initDialogSuccess and false only by initDialogFail; decides whether the
     * back and close controls log in or report a cancel.
     */
    private boolean isRealAuth = false;

    /**
     * Platform read from the temporary data in initData; stays 0 when there is none, and is copied
     * into the LoginRet that notifyFail sends.
     */
    private int plat;

    /**
     * Toast text shown by checkAgreement when the agreement box is unticked.
     */
    private String mSelAgreement = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SaveLogHelper.getInstance().reportLog("EnterNameAuthActivity", "", false);
        int layout_name_auth = ResID.loadIdentifierResource(getResources(), "msdk_name_auth_main",
                "layout", this.getPackageName());
        setContentView(layout_name_auth);
        // Order matters: handlerIntent supplies the nickname that initData formats, and initRes
        // must bind mDes1 before initData writes to it. A finish() inside handlerIntent does not
        // stop this method, so initRes and initData still run and initData returns early.
        handlerIntent();
        initRes();
        initData();
    }

    private void initData() {
        // mHeightPixels is stored before the early return, so the web dialog can size itself even
        // without temporary data.
        DisplayMetrics display = getResources().getDisplayMetrics();
        mHeightPixels = display.heightPixels;
        if (!RealNameAuth.getInstance().isSetTmp()) { return; }
        plat = RealNameAuth.getInstance().getTmpPlatform();
        String platName = "";
        if (plat == WeGame.QQPLATID) {
            platName = getResources().getString(string_qq);
        } else if (plat == WeGame.WXPLATID) {
            platName = getResources().getString(string_wx);
        }

        // 昵称按纯文本显示，转义后再放入 HTML
        String name = "<font color='#3997ee'>" + TextUtils.htmlEncode(mNickName) + "</font>";
        if (mDes1.getText() != null) {
            // The layout's des1 text is used as a format template: the first argument is the
            // platform name, empty when plat matches neither the QQ nor the WX id, and the second
            // is the coloured nickname; the result is then parsed as HTML.
            mDes1.setText(Html.fromHtml(String.format(mDes1.getText().toString(), platName, name)));
        }
        // Reports operate value 3 for the stored openid and platform through reportData.
        reportData(3);
    }

    /**
     * Copies the nickname from the temporary data; when none is set it logs and calls finish(),
     * which only schedules the close.
     */
    private void handlerIntent() {

        if (RealNameAuth.getInstance().isSetTmp()) {
            mNickName = RealNameAuth.getInstance().getTmpNickName();
        } else {
            Logger.d("NameAuthActivity openid is null");
            finish();
        }

    }

    /**
     * Resolves layouts, IDs, drawables, strings and arrays by name, inflates the result dialog
     * view once, binds the form views and attaches listeners. It must run after setContentView
     * because findViewById searches the content layout; views that belong to the dialog are
     * searched in dialogView instead.
     */
    public void initRes() {

        Resources r = getResources();
        String pkgName = this.getPackageName();

        // name auth
        int id_name = ResID.loadIdentifierResource(r, "msdk_name_auth_id_name", "id", pkgName);
        id_identity_type = ResID.loadIdentifierResource(r, "msdk_name_auth_id_identity_type", "id",
                pkgName);
        int id_identity_num = ResID.loadIdentifierResource(r, "msdk_name_auth_id_identity_num",
                "id", pkgName);
        id_province = ResID.loadIdentifierResource(r, "msdk_name_auth_id_province", "id", pkgName);
        int id_city = ResID.loadIdentifierResource(r, "msdk_name_auth_id_city", "id", pkgName);
        int id_des1 = ResID.loadIdentifierResource(r, "msdk_name_auth_id_des1", "id", pkgName);
        int id_name_must = ResID.loadIdentifierResource(r, "msdk_name_auth_id_name_must", "id",
                pkgName);
        int id_identity_type_must = ResID.loadIdentifierResource(r,
                "msdk_name_auth_id_identity_type_must", "id", pkgName);
        int id_identity_num_must = ResID.loadIdentifierResource(r,
                "msdk_name_auth_id_identity_num_must", "id", pkgName);
        int id_province_must = ResID.loadIdentifierResource(r,
                "msdk_name_auth_id_province_must", "id", pkgName);
        int id_check_box = ResID.loadIdentifierResource(r, "msdk_name_auth_id_check_box", "id",
                pkgName);

        drawable_correct = ResID.loadIdentifierResource(r, "msdk_name_auth_correct", "drawable",
                pkgName); // 正确
        drawable_error = ResID.loadIdentifierResource(r, "msdk_name_auth_error", "drawable",
                pkgName); // 错误
        drawable_must = ResID.loadIdentifierResource(r, "msdk_name_auth_must", "drawable", pkgName); // 必选
        drawable_success = ResID.loadIdentifierResource(r, "msdk_name_auth_success", "drawable",
                pkgName); // 成功
        drawable_fail = ResID.loadIdentifierResource(r, "msdk_name_auth_warning", "drawable",
                pkgName); // 失败

        id_agreement = ResID.loadIdentifierResource(r, "msdk_name_auth_id_agreement", "id",
                pkgName);
        id_back = ResID.loadIdentifierResource(r, "msdk_name_auth_id_back", "id", pkgName);
        id_commit = ResID.loadIdentifierResource(r, "msdk_name_auth_id_commit", "id", pkgName);

        // 对话框
        int layout_dialog = ResID.loadIdentifierResource(r, "msdk_name_auth_dialog", "layout",
                pkgName);
        // Inflated once here and reused by showResultDialog for every outcome; initDialogSuccess
        // and initDialogFail rewrite its image, texts and confirm button.
        dialogView = LayoutInflater.from(NameAuthActivity.this).inflate(layout_dialog, null);
        id_dialog_close = ResID.loadIdentifierResource(r, "msdk_name_auth_id_close", "id", pkgName);
        style_dialog = ResID.loadIdentifierResource(r, "ADCustomDialog", "style", pkgName);
        int id_dialog_img_tips = ResID.loadIdentifierResource(r, "msdk_name_auth_id_img_tips",
                "id", pkgName);
        int id_dialog_tips = ResID.loadIdentifierResource(r, "msdk_name_auth_id_tips", "id",
                pkgName);
        int id_dialog_tips_des = ResID.loadIdentifierResource(r, "msdk_name_auth_id_tips_des",
                "id", pkgName);
        id_dialog_tips_qq = ResID.loadIdentifierResource(r, "msdk_name_auth_id_tips_qq", "id",
                pkgName);
        id_dialog_confirm = ResID.loadIdentifierResource(r, "msdk_name_auth_id_confirm", "id",
                pkgName);

        // These views come from dialogView, not the activity layout, so they exist before the
        // dialog is first shown.
        View close = dialogView.findViewById(id_dialog_close);
        mTipsQQ = dialogView.findViewById(id_dialog_tips_qq);
        mImgTips = (ImageView) dialogView.findViewById(id_dialog_img_tips);
        mTips = (TextView) dialogView.findViewById(id_dialog_tips);
        mTipsDes = (TextView) dialogView.findViewById(id_dialog_tips_des);
        mConfirm = (Button) dialogView.findViewById(id_dialog_confirm);

        mCheckBox = (CheckBox) findViewById(id_check_box);
        mName = (EditText) findViewById(id_name);
        mDes1 = (TextView) findViewById(id_des1);
        mIdentityType = (TextView) findViewById(id_identity_type);
        mIdentityNum = (EditText) findViewById(id_identity_num);
        mProvince = (TextView) findViewById(id_province);
        mCity = (EditText) findViewById(id_city);

        mNameMust = (ImageView) findViewById(id_name_must);
        mIdentityTypeMust = (ImageView) findViewById(id_identity_type_must);
        mIdentityNumMust = (ImageView) findViewById(id_identity_num_must);
        mProvinceMust = (ImageView) findViewById(id_province_must);

        TextView agreement = (TextView) findViewById(id_agreement);
        View back = findViewById(id_back);
        View commit = findViewById(id_commit);

        // All clicks go to one listener that dispatches on view ID.
        agreement.setOnClickListener(mOnClickListener);
        back.setOnClickListener(mOnClickListener);
        commit.setOnClickListener(mOnClickListener);
        mIdentityType.setOnClickListener(mOnClickListener);
        mProvince.setOnClickListener(mOnClickListener);
        close.setOnClickListener(mOnClickListener);
        mConfirm.setOnClickListener(mOnClickListener);
        mTipsQQ.setOnClickListener(mOnClickListener);

        mName.addTextChangedListener(mNameTextWatcher);
        mIdentityNum.addTextChangedListener(mIdentityNumTextWatcher);

        mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);

        int array_identity_type = ResID.loadIdentifierResource(r, "name_auth_identity_type",
                "array", pkgName);
        int array_province = ResID.loadIdentifierResource(r, "name_auth_province", "array", pkgName);
        int array_provinceid = ResID.loadIdentifierResource(r, "name_auth_provinceid", "array",
                pkgName);

        string_success = ResID.loadIdentifierResource(r, "msdk_name_auth_success", "string",
                pkgName);
        string_fail = ResID.loadIdentifierResource(r, "msdk_name_auth_fail", "string", pkgName);
        string_success_des = ResID.loadIdentifierResource(r, "msdk_name_auth_success_des", "string",
                pkgName);
        string_tryagain = ResID.loadIdentifierResource(r, "msdk_name_auth_tryagain", "string",
                pkgName);
        string_login = ResID.loadIdentifierResource(r, "msdk_name_auth_login", "string", pkgName);

        string_qq = ResID.loadIdentifierResource(r, "msdk_name_auth_plat_qq", "string", pkgName);
        string_wx = ResID.loadIdentifierResource(r, "msdk_name_auth_plat_wx", "string", pkgName);

        int string_progress_msg = ResID.loadIdentifierResource(r, "msdk_name_auth_progress_msg",
                "string", pkgName);

        int string_agreement_url = ResID.loadIdentifierResource(r, "msdk_name_auth_agreement_url",
                "string", pkgName);

        mAgreementUrl = getResources().getString(string_agreement_url);

        int string_qq_url = ResID.loadIdentifierResource(r, "msdk_name_auth_qq_url", "string",
                pkgName);

        mQQUrl = getResources().getString(string_qq_url);

        mProgressMsg = getResources().getString(string_progress_msg);

        int string_sel_agreement = ResID.loadIdentifierResource(r, "msdk_name_auth_sel_agreement",
                "string", pkgName);
        mSelAgreement = getResources().getString(string_sel_agreement);

        // These arrays feed showSelectDialog, which stores the picked index as the view's tag, so
        // the item order in name_auth_identity_type decides which entry gives tag 0.
        mIdentityTypeItems = r.getStringArray(array_identity_type);
        mProvinceItems = r.getStringArray(array_province);
        mProvinceIDs = r.getIntArray(array_provinceid);
    }

    /**
     * Runs all four checks every time. It passes only when the box is ticked, the name is
     * non-empty, an ID type is shown and the ID number matches its pattern; province plays no part
     * here.
     */
    private boolean checkField() {
        // 使用非短路的 & 以便每一项都刷新提示图标
        if ((checkAgreement() & checkName() & checkIdentityType() & checkIdentityNum()) == true)
            return true;
        else
            return false;
    }

    /**
     * Returns true whenever the text is non-null, empty included; the correct icon is set and
     * shown only once a province has been picked.
     */
    private boolean checkProvince() {
        if (mProvince.getText() != null) {
            String province = mProvince.getText().toString();
            if (!TextUtils.isEmpty(province)) {
                mProvinceMust.setImageResource(drawable_correct);
                mProvinceMust.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    /**
     * Empty text sets the error icon and returns false, otherwise the correct icon; the icon's
     * visibility is left unchanged.
     */
    private boolean checkIdentityType() {
        if (mIdentityType.getText() != null) {
            String identityType = mIdentityType.getText().toString();
            if (TextUtils.isEmpty(identityType)) {
                mIdentityTypeMust.setImageResource(drawable_error);
                return false;
            } else
                mIdentityTypeMust.setImageResource(drawable_correct);
            return true;
        }
        return false;
    }

    /**
     * Compiles the pattern on each call and requires the whole string to match, not just a part of
     * it.
     */
    private boolean rexPattern(String rex, String str) {
        Pattern p = Pattern.compile(rex);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Makes the icon visible in every case, then chooses the pattern from the type index kept in
     * mIdentityType's tag, which is 0 when nothing was picked.
     */
    private boolean checkIdentityNum() {
        // 必需
        String identityNum = "";
        // getEditableText may return null; the empty default then leads to the error icon and
        // false.
        if (mIdentityNum.getEditableText() != null) {
            identityNum = mIdentityNum.getEditableText().toString();
        }
        mIdentityNumMust.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(identityNum)) {
            mIdentityNumMust.setImageResource(drawable_error);
            return false;
        }
        int typeId = 0;
        if (mIdentityType.getTag() != null) {
            typeId = (Integer) mIdentityType.getTag();
        }
        boolean isMatches = false;
        // For type 0 the text must have either 15 characters (a non-zero digit, seven digits, a
        // month group, a day group, three digits) or 18 (a non-zero digit, five digits, a
        // four-digit year starting non-zero, month, day, three digits, then a digit or uppercase
        // X). A trailing lowercase x therefore fails.
        if (typeId == 0) {
            String pattern = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$|^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$";
            isMatches = rexPattern(pattern, identityNum);
        } else {
            // Every other type accepts one or more ASCII letters, digits, underscores or slashes,
            // so "AB/12_3" passes while a space or hyphen fails.
            String pattern = "^[A-Za-z0-9_/]+$";
            isMatches = rexPattern(pattern, identityNum);
        }
        if (isMatches)
            mIdentityNumMust.setImageResource(drawable_correct);
        else
            mIdentityNumMust.setImageResource(drawable_error);
        return isMatches;
    }

    /**
     * Only emptiness is checked, so any non-empty text, whitespace included, passes.
     */
    private boolean checkName() {
        // 必需
        String name = "";
        if (mName.getEditableText() != null) {
            name = mName.getEditableText().toString();
        }
        if (TextUtils.isEmpty(name)) {
            mNameMust.setImageResource(drawable_error);
            return false;
        } else {
            mNameMust.setImageResource(drawable_correct);
            mNameMust.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Shows the toast on every validation run with the box unticked, even when other fields also
     * fail.
     */
    private boolean checkAgreement() {
        if (mCheckBox.isChecked())
            return true;
        else
            Toast.makeText(this, mSelAgreement, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Submits only when checkField passes. Province and city are always sent as 0 and an empty
     * string, and the ID type index from the tag goes through eIDType.getEnum. The progress dialog
     * is shown before the request so the listener's hidProgress has a dialog to cancel.
     */
    private void commitNameAuth() {
        if (checkField()) {
            String name = mName.getEditableText().toString();
            int identityType = 0;
            if (mIdentityType.getTag() != null) {
                identityType = (Integer) mIdentityType.getTag();
            }
            String identityNum = mIdentityNum.getEditableText().toString();
            RealNameAuthInfo info = new RealNameAuthInfo();
            info.name = name;
            info.identityType = eIDType.getEnum(identityType);
            info.identityNum = identityNum;
            info.provinceID = 0;
            info.city = "";
            showProgress();
            new RealNameAuthMng(mOnNameAuthListener).postCertification(info);
            SaveLogHelper.getInstance().reportLog("commitNameAuth", "", false);
        }
    }

    /**
     * Each call replaces mProgressDialog, so hidProgress cancels only the most recent one.
     */
    private void showProgress() {
        mProgressDialog = ProgressDialog.show(this, null, mProgressMsg);
    }

    /**
     * Checks for null because nothing is assigned until showProgress first runs.
     */
    private void hidProgress() {
        if (mProgressDialog != null)
            mProgressDialog.cancel();
    }

    // 是否勾选协议
    private CheckBox mCheckBox;

    /**
     * Empty; checkAgreement reads the box state directly instead.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }
    };

    /**
     * One listener for the form, result-dialog and web-dialog controls, choosing the action from
     * the clicked view's ID.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        // Starts at 1 and becomes 2 once a failed result dialog is closed or confirmed; sent to
        // reportData when the back control leaves without success. Example: submit, fail, tap try
        // again, then back reports 2; backing out before any submit reports 1.
        private int operate = 1;

        public void onClick(View v) {
            // After a success the back control logs in; otherwise it reports operate and notifies
            // the failure. Both paths then finish.
            if (v.getId() == id_back) {
                if (!isRealAuth) {
                    reportData(operate);
                    notifyFail();
                } else {
                    Logger.d("realnameauth success");
                    loginGame();
                }
                finish();
            }
            // 提交认证
            else if (v.getId() == id_commit) {
                commitNameAuth();
            }
            // 显示协议页面
            else if (v.getId() == id_agreement) {
                showWebDialog();
            } else if (v.getId() == id_dialog_tips_qq) {
                WGPlatform.WGOpenUrl(mQQUrl);
            } else if (v.getId() == id_web_dialog_close) {
                if (mWebDialog != null)
                    mWebDialog.hide();
            } else if (v.getId() == id_identity_type) {
                showSelectDialog(mIdentityType, mIdentityTypeItems);
            } else if (v.getId() == id_province) {
                showSelectDialog(mProvince, mProvinceItems);
            } else if (v.getId() == id_dialog_close) {
                if (mResultDialog != null) {
                    mResultDialog.hide();
                }
                if (isRealAuth) {
                    loginGame();
                    finish();
                } else {
                    operate = 2;
                }
            } else if (v.getId() == id_dialog_confirm) {
                if (v.getTag() != null) {
                    int type = (Integer) v.getTag();
                    if (type == 0) {
                        loginGame();
                        finish();
                        return;
                    }
                }
                if (mResultDialog != null) {
                    operate = 2;
                    mResultDialog.hide();
                }
            }

        }
    };

    /**
     * Auto-login happens only when ConfigManager.isRealNameAuth returns 1, calling WGLogin with
     * ePlatform_None; any other value only writes a log line.
     */
    private void loginGame() {
        if (1 == ConfigManager.isRealNameAuth(this)) {
            Logger.d("RealNameAuth realdy auto login");
            LoginManager.getInstance().WGLogin(EPlatform.ePlatform_None);
        } else {
            Logger.d("RealNameAuth not need auto login");
        }
    }

    /**
     * Under the same config value of 1, passes the game a LoginRet holding the stored platform and
     * a cancel description; any other value only logs.
     */
    private void notifyFail() {
        if (1 == ConfigManager.isRealNameAuth(this)) {
            Logger.d("RealNameAuth need notifyFail");
            LoginRet loginRet = new LoginRet();
            loginRet.platform = plat;
            loginRet.desc = "user cancel realname auth";
            WeGameNotifyGame.getInstance().OnPlatformLoginNotify(loginRet);
        } else {
            Logger.d("RealNameAuth not need notifyFail");
        }

    }

    /**
     * Fills the shared dialog view for success, hides the help link and tags confirm with 0 so
     * that clicking it logs in.
     */
    private void initDialogSuccess() {
        isRealAuth = true;
        mImgTips.setImageResource(drawable_success);
        mTips.setText(string_success);
        mTipsDes.setText(string_success_des);
        mTipsQQ.setVisibility(View.GONE);
        mConfirm.setText(string_login);
        mConfirm.setTag(0);
    }

    /**
     * Shows the server message, reveals the help link that opens mQQUrl and tags confirm with 1 so
     * that clicking it only hides the dialog.
     */
    private void initDialogFail(String msg) {
        isRealAuth = false;
        mImgTips.setImageResource(drawable_fail);
        mTips.setText(string_fail);
        mTipsDes.setText(msg);
        mTipsQQ.setVisibility(View.VISIBLE);
        mConfirm.setText(string_tryagain);
        mConfirm.setTag(1);
    }

    /**
     * Hides the progress dialog first, then chooses the dialog content from ret: 0 means success
     * and also reports operate 4, while any other value shows msg. The result dialog is shown in
     * both cases.
     */
    private RealNameAuthMng.OnRealNameAuthListener mOnNameAuthListener = new RealNameAuthMng.OnRealNameAuthListener() {

        public void onRealNameAuth(int ret, int errorCode, String msg) {
            hidProgress();
            if (ret == 0) {
                reportData(4);
                initDialogSuccess();
            } else {
                initDialogFail(msg);
            }
            showResultDialog();
        }
    };

    // 地区
    private int id_province;
    private ImageView mProvinceMust;
    private String[] mProvinceItems;
    private int[] mProvinceIDs;

    // 身份证类型
    private int id_identity_type;
    private ImageView mIdentityTypeMust;
    private String[] mIdentityTypeItems;

    private String mAgreementUrl;
    private String mProgressMsg;

    // 界面必须项
    private ImageView mNameMust;
    private ImageView mIdentityNumMust;

    private String mQQUrl;

    /**
     * Shows a list dialog. Picking item which writes its text into the view, stores which as the
     * tag, then reruns the matching check so the icon updates. Example: choosing the second
     * identity type sets the tag to 1, so checkIdentityNum switches to the general pattern.
     */
    private void showSelectDialog(final TextView view, final String[] items) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(NameAuthActivity.this);
        dialog.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (view != null) {
                    view.setText(items[which]);
                    view.setTag(which);
                }
                if (view == mIdentityType) {
                    checkIdentityType();
                }
                if (view == mProvince) {
                    checkProvince();
                }
            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Icon the text watchers show beside an empty required field.
     */
    private int drawable_must;
    private int drawable_correct;
    private int drawable_error;

    private int id_dialog_confirm;
    private int id_dialog_tips_qq;
    private int drawable_fail;
    private int drawable_success;

    private int string_tryagain;
    private int string_success;
    private int string_fail;
    private int string_success_des;
    private int string_login;
    private int string_qq;
    private int string_wx;

    private int id_agreement;

    /**
     * Creates the dialog around dialogView on first use and reuses it later; it cannot be
     * cancelled, so it closes only through the close or confirm controls.
     */
    private void showResultDialog() {
        if (mResultDialog == null) {
            mResultDialog = new Dialog(NameAuthActivity.this, style_dialog);
            mResultDialog.setContentView(dialogView);
            mResultDialog.setCancelable(false);
        }
        mResultDialog.show();
    }

    private int id_commit;

    private int id_dialog_close;

    // 网页
    private WebView webView;
    private int id_web_dialog_close;
    private View webDialogView;
    /**
     * Screen height in pixels taken in initData; the web view height is this value minus 200.
     */
    private int mHeightPixels;
    private Dialog mWebDialog;

    /**
     * Reapplies the web view height on each resume, and only once the web dialog has been built.
     */
    @Override
    protected void onResume() {

        if (webView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mHeightPixels - 200);
            webView.setLayoutParams(params);
        }
        super.onResume();
    }

    /**
     * Inflates and wires the agreement dialog on first use, resolving its close ID here so the
     * shared click listener can recognise it. Later calls reuse the hidden dialog and reload
     * mAgreementUrl each time before showing it.
     */
    private void showWebDialog() {
        if (mWebDialog == null) {
            int layout_web_dialog = ResID.loadIdentifierResource(getResources(),
                    "msdk_name_auth_web_dialog", "layout", this.getPackageName());
            webDialogView = LayoutInflater.from(NameAuthActivity.this).inflate(layout_web_dialog,
                    null);
            id_web_dialog_close = ResID.loadIdentifierResource(getResources(),
                    "msdk_name_auth_webview_close", "id", this.getPackageName());
            int id_web_dialog_webview = ResID.loadIdentifierResource(getResources(),
                    "msdk_name_auth_webview", "id", this.getPackageName());
            View webclose = webDialogView.findViewById(id_web_dialog_close);
            webclose.setOnClickListener(mOnClickListener);
            webView = (WebView) webDialogView.findViewById(id_web_dialog_webview);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mHeightPixels - 200);
            webView.setLayoutParams(params);

            mWebDialog = new Dialog(NameAuthActivity.this, style_dialog);
            mWebDialog.setContentView(webDialogView);
        }
        if (webView != null) {
            webView.loadUrl(mAgreementUrl);
        }
        mWebDialog.show();
    }

    /**
     * Left empty so the system back key neither closes the activity nor skips the login or cancel
     * step that the back control performs.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    // 身份证输入框的监听事件
    private TextWatcher mIdentityNumTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // An emptied field shows the required icon again; any text hides the icon until the next
        // validation sets it to correct or error.
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                if (mIdentityNumMust != null) {
                    mIdentityNumMust.setImageResource(drawable_must);
                    mIdentityNumMust.setVisibility(View.VISIBLE);
                }
            } else {
                if (mIdentityNumMust != null) {
                    mIdentityNumMust.setVisibility(View.GONE);
                }
            }
        }
    };

    // 姓名输入框的监听事件
    private TextWatcher mNameTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Same behaviour as the ID number watcher, applied to the name icon.
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                if (mNameMust != null) {
                    mNameMust.setImageResource(drawable_must);
                    mNameMust.setVisibility(View.VISIBLE);
                }
            } else {
                if (mNameMust != null) {
                    mNameMust.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Sends the given operate value with the stored openid and platform, and sends nothing when
     * isSetTmp is false.
     */
    private void reportData(int operate) {

        if (RealNameAuth.getInstance().isSetTmp()) {
            String openid = RealNameAuth.getInstance().getTmpOpenid();
            int platid = RealNameAuth.getInstance().getTmpPlatform();

            new MsdkDataReport().reportData(openid, platid, operate);
        }

    }

    /**
     * Resets the RealNameAuth temporary data, then cancels both dialogs and destroys the web view
     * so none of them outlive the activity.
     */
    @Override
    protected void onDestroy() {
        RealNameAuth.getInstance().reSet();
        if (mWebDialog != null) {
            mWebDialog.cancel();
        }
        if (mResultDialog != null) {
            mResultDialog.cancel();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
