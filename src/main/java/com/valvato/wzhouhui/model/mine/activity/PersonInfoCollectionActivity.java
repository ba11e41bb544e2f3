/*
 * A three-page onboarding wizard collects sex and birthday, then interests, then nickname and
 * avatar, and sends them together as one user-edit request. The pages are inflated into a pager
 * that cannot be swiped, so pages change only when a step button passes validation or the back key
 * steps backward. The interest list loads when page 1 is first selected, either from JSON cached
 * in UserSession or from the network, and each response returns through onResponse keyed by
 * request type. For the avatar, a camera or gallery image is compressed, cropped into avatarFile,
 * shown when the crop returns and encoded on submit.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.camera.CameraTakerActivity;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.FileUtils;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.adapter.TabPagerAdapter;
import com.valvato.wzhouhui.model.mine.adapter.InterestAdapter;
import com.valvato.wzhouhui.model.mine.bean.CategoryItem;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.BitmapUtils;
import com.valvato.wzhouhui.support.widget.AvatarPickerDialog;
import com.valvato.wzhouhui.support.widget.BirthdayDialog;
import com.valvato.wzhouhui.logic.widget.ContainsEmojiEditText;
import com.valvato.wzhouhui.support.widget.NoScrollXPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述: 信息采集页
 */
public class PersonInfoCollectionActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ResponseCallback {
    private TextView skipText;//跳过
    private NoScrollXPager viewPager;
    /**
     * The order in which pages are added fixes their pager positions 0, 1 and 2, which the step
     * buttons, onPageSelected and onKeyDown all rely on.
     */
    private ArrayList<View> pageViews;
    private LayoutInflater inflater;

    //性别选择
    private Button step1Button;//下一步
    private RelativeLayout manLayout;//男
    private RelativeLayout womanLayout;//女
    private LinearLayout birthdayLayout;//生日选择
    private TextView birthdayText;//生日
    private View womanCheck;//女选中
    private View manCheck;//男选中
    private BirthdayDialog birthdayDialog;//生日弹出框

    //兴趣选择
    private Button step2Button;//下一步
    private RecyclerView interestRecycler;//兴趣列表
    private InterestAdapter interestAdapter;
    private ArrayList<CategoryItem> interestList;//兴趣分类列表

    //完成按钮
    private CustomDraweeView avatarView;
    private ContainsEmojiEditText nickEdit;
    private Button completeButton;
    private File avatarFile;//头像

    /**
     * Request types are passed to ApiClient.request and come back in onResponse for dispatch, so
     * the two values must stay distinct.
     */
    private final int interestRequestType = 1;
    private final int userEditRequestType = 2;
    /**
     * These are final ints with constant initializers, which makes them constant expressions that
     * onActivityResult can use as switch case labels.
     */
    private final int cameraRequestCode = 201;//相机拍摄请求码
    private final int galleryRequestCode = 202;//相册选择请求码
    private final int cropRequestCode = 203;//裁剪请求码

    /**
     * -1 means no choice yet, and step 1 will not advance while it holds. The man layout sets 2
     * and the woman layout sets 1.
     */
    private int selectedSex = -1;//选中的性别
    /**
     * Each id is followed by a comma, so ids 3 and 7 give "3,7,", and submitUserInfo strips the
     * trailing comma before sending.
     */
    private StringBuffer selectedInterests = new StringBuffer();//根据选中情况整理出来的兴趣id串

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_info_collection;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        inflater = LayoutInflater.from(context);
        skipText = (TextView) findViewById(R.id.txt_skip);
        viewPager = (NoScrollXPager) findViewById(R.id.vp_person_info);
        // With swiping disabled, the only ways to change page are setCurrentItem calls in onClick
        // and onKeyDown.
        viewPager.setCanScroll(false);

        initPagerViews();//初始化页面视图
        bindListeners();//事件监听
    }

    private void initPagerViews() {
        pageViews = new ArrayList<>();

        //初始化性别选择
        View sexView = inflater.inflate(R.layout.pager_info_collection, null);
        step1Button = (Button) sexView.findViewById(R.id.btn_step1);
        manLayout = (RelativeLayout) sexView.findViewById(R.id.rl_man);
        womanLayout = (RelativeLayout) sexView.findViewById(R.id.rl_woman);
        birthdayLayout = (LinearLayout) sexView.findViewById(R.id.ll_birthday);
        birthdayText = (TextView) sexView.findViewById(R.id.txt_birthday);
        womanCheck = sexView.findViewById(R.id.view_woman);
        manCheck = sexView.findViewById(R.id.view_man);

        pageViews.add(sexView);

        //初始化兴趣选择
        View xingquView = inflater.inflate(R.layout.pager_xingqu, null);
        step2Button = (Button) xingquView.findViewById(R.id.btn_step2);
        interestRecycler = (RecyclerView) xingquView.findViewById(R.id.recycle_cate);
        // The interests are shown in a three-column grid.
        GridLayoutManager categoryGridLayoutManager = new GridLayoutManager(this, 3);
        interestRecycler.setLayoutManager(categoryGridLayoutManager);
        interestAdapter = new InterestAdapter(this);
        interestRecycler.setAdapter(interestAdapter);
        pageViews.add(xingquView);

        //初始化头像、昵称
        View nicknameAndPhotosView = inflater.inflate(R.layout.pager_nick_photo, null);
        avatarView = (CustomDraweeView) nicknameAndPhotosView.findViewById(R.id.person_icon);
        nickEdit = (ContainsEmojiEditText) nicknameAndPhotosView.findViewById(R.id.edit_nick);
        completeButton = (Button) nicknameAndPhotosView.findViewById(R.id.btn_complete);
        pageViews.add(nicknameAndPhotosView);

        TabPagerAdapter adapter = new TabPagerAdapter(pageViews, null);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive, so checked interests and the
        // typed nickname survive moving back and forth.
        viewPager.setOffscreenPageLimit(2);
    }

    private void bindListeners() {
        skipText.setOnClickListener(this);
        step1Button.setOnClickListener(this);
        manLayout.setOnClickListener(this);
        womanLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        step2Button.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_skip: //跳过
                // Records the skip in the session and closes without sending anything.
                UserSession.skipInfoCollection();
                finish();
                break;
            case R.id.rl_man: //男
                selectedSex = 2;
                womanCheck.setVisibility(View.GONE);
                manCheck.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_woman: //女
                selectedSex = 1;
                manCheck.setVisibility(View.GONE);
                womanCheck.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_birthday: //生日
                // A new dialog is made on each tap. Until this runs, birthdayDialog stays null,
                // which updateBirthdayText depends on.
                birthdayDialog = new BirthdayDialog(this, R.style.customDialog, 1);
                birthdayDialog.show();
                break;
            case R.id.btn_step1: //第一页-下一步
                if (selectedSex == -1) {
                    ToastUtil.show(context, R.string.please_chooice_sex);
                    return;
                }

                // The birthday is only checked for being non-empty; its format is not checked.
                if (TextUtils.isEmpty(birthdayText.getText())) {
                    ToastUtil.show(context, R.string.please_chooice_birthday);
                    return;
                }
                // Scrolling stays off here, so the interest page is only left through its next button.
                viewPager.setCanScroll(false);
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.btn_step2: //第二页-下一步
                // A false result means the adapter or its id array was null, or collecting threw.
                // In that case the click does nothing and shows no toast.
                if (collectSelectedInterests()) {
                    // The string is empty when every slot in the adapter's array was -1.
                    if (selectedInterests.toString().length() == 0) {
                        ToastUtil.show(context, R.string.please_chooice_interest);
                        return;
                    }
                    viewPager.setCurrentItem(2, true);
                }
                break;
            case R.id.person_icon: //头像
                showAvatarPicker();
                break;
            case R.id.btn_complete: //完成
                submitUserInfo();
                break;
        }
    }

    /**
     * 收集兴趣选择情况
     */
    private boolean collectSelectedInterests() {
        // Slots holding -1 count as unchecked and are skipped. For example, [4, -1, 9] gives
        // "4,9,".
        boolean result = false;
        try {
            if (interestAdapter != null && interestAdapter.getCheckedIds() != null) {
                int[] selectedArr = interestAdapter.getCheckedIds();
                // The buffer is cleared first, so tapping next again rebuilds it instead of
                // appending duplicates.
                selectedInterests.setLength(0);
                for (int i = 0; i < selectedArr.length; i++) {
                    if (selectedArr[i] != -1) {
                        selectedInterests.append(String.valueOf(selectedArr[i])).append(",");
                    }
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 定义handler
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    birthdayText.setText(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * The date is posted through the handler, so the text is set on the main looper.
     * birthdayDialog must already exist, which only the birthday click guarantees.
     */
    public void updateBirthdayText() {
        Message msg = new Message();
        msg.obj = birthdayDialog.getDate();
        msg.what = 0;
        messageHandler.sendMessage(msg);
    }

    private void showAvatarPicker() {
        AvatarPickerDialog.show(this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCamera();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGallery();
                    }
                },
                true);
    }

    /**
     * 相机拍摄
     */
    private void openCamera() {
        // The camera screen returns the saved photo path in the "outputPath" extra, which
        // onActivityResult reads.
        Intent intent = new Intent(this, com.global.team.library.utils.camera.CameraTakerActivity.class);
        startActivityForResult(intent, cameraRequestCode);
    }

    /**
     * 图库选择
     */
    private void openGallery() {
        DeviceUtils.pickImage(this, galleryRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result is ignored for all three request codes. Because
        // avatarFile is assigned before cropping starts, both the crop branch and submitUserInfo
        // check that the file exists.
        if (resultCode != RESULT_OK) return;
        String imagePath;
        switch (requestCode) {
            case cameraRequestCode: //拍摄照片
                imagePath = data == null ? null : data.getStringExtra("outputPath");
                cropAvatar(imagePath);
                break;
            case galleryRequestCode: //相册
                // Both the camera and gallery branches funnel into cropAvatar, which itself
                // returns early on an empty path.
                imagePath = DeviceUtils.getImagePath(this, data);
                cropAvatar(imagePath);
                break;
            case cropRequestCode: //裁剪
                if (avatarFile != null && avatarFile.exists()) {
                    avatarView.setImage(avatarFile);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 修改个人信息
     */
    private void submitUserInfo() {
        // The loading dialog cannot be cancelled here, and onRequestFinish dismisses it.
        LoadingDialog.show(this, R.string.loading, false);
        HashMap<String, Object> params = new HashMap<>();
        // Page 2 is reachable only through step 1, so sex is already 1 or 2 by this point.
        params.put("sex", selectedSex);
        params.put("birthday", birthdayText.getText().toString());
        String interests = selectedInterests.toString();
        // For example, "3,7," is sent as "3,7", and an empty buffer is sent as "-1".
        params.put("interest", TextUtils.isEmpty(interests) ? "-1" : interests.substring(0, interests.length() - 1));
        params.put("nickName", nickEdit.getText().toString().trim());
        if (avatarFile != null && avatarFile.exists()) {
            // The avatar is sent encoded inside the params only when a crop has written the file.
            params.put("avatar", FileUtils.encodeFile(avatarFile));
        }
        ApiClient.request(userEditRequestType, "user.editUser", params, this);
    }

    /**
     * 个人资料完善返回结果处理  //type 2
     */
    private void handleUserEditResponse(String result) {
        // An empty response is ignored, so nothing is shown and the page stays open.
        if (TextUtils.isEmpty(result)) return;
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            String msg = json.optString("msg");
            // Code 0 shows a toast, refreshes the logged-in user's info and closes. Any other code
            // shows the server's msg, or a generic failure string when msg is empty.
            if (code == 0) {
                ToastUtil.show(this, R.string.success_modify_personinfo);
                LoginManager.getInstance().fetchUserInfo();
                finish();
            } else {
                ToastUtil.show(this, TextUtils.isEmpty(msg) ? getString(R.string.requestfailed) : msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 裁剪出头像图片
     */
    private void cropAvatar(String path) {
        // An empty path, such as a missing camera extra or an unresolved gallery image, stops here
        // without touching avatarFile.
        if (TextUtils.isEmpty(path)) return;
        try {
            // The source image is first compressed into a randomly named JPEG under the image
            // directory. Cropping happens only if that copy was written.
            File originalPhoto = new File(AppPaths.imageDir, UUID.randomUUID() + ".jpg");
            BitmapUtils.compress(path, originalPhoto.getAbsolutePath(), 720, Bitmap.CompressFormat.JPEG);
            if (originalPhoto.exists()) {
                // The crop target gets its own random name and is stored before the crop starts,
                // so the crop result branch can find and display it.
                avatarFile = new File(AppPaths.imageDir, UUID.randomUUID() + ".jpg");
                // Width and height are both the screen width, so the crop is square.
                DeviceUtils.cropImage(this, originalPhoto, avatarFile, AppUtils.getScreenWidth((Context) this), AppUtils.getScreenWidth((Context) this), cropRequestCode);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onResponse(int type, Object tag, String result) {
        // Type values not listed here are ignored.
        switch (type) {
            case interestRequestType: //兴趣列表
                parseInterestList(result);
                break;
            case userEditRequestType: //完成资料完善
                handleUserEditResponse(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestStart(int type, Object tag) {

    }

    @Override
    public void onRequestFinish(int type, Object tag) {
        // The dialog is dismissed after every request, whichever dialog started it.
        LoadingDialog.dismiss();
    }

    /**
     * 获取兴趣列表 type 1
     */
    private void requestInterestList() {
        // Unlike the submit dialog, this loading dialog can be cancelled.
        LoadingDialog.show(this, R.string.loading, true);
        ApiClient.request(interestRequestType, "user.interestList", null, this);
    }

    /**
     * 解析兴趣列表 type 1
     */
    private void parseInterestList(final String result) {
        // An empty result returns before the fallback check below, so it neither clears the cache
        // nor shows a toast.
        if (TextUtils.isEmpty(result)) return;
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            if (code == 0) { //成功
                JSONArray array = json.optJSONArray("data");
                // A successful response with an empty array leaves any earlier list untouched.
                if (array != null && array.length() > 0) {
                    if (interestList == null) {
                        interestList = new ArrayList<>();
                    } else {
                        interestList.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject subJson = array.optJSONObject(i);
                        CategoryItem cateItem = new CategoryItem();
                        cateItem.setName(subJson.optString("name"));
                        cateItem.setPicPath(subJson.optString("pic_path"));
                        cateItem.setId(subJson.optInt("id"));
                        interestList.add(cateItem);
                    }

                    interestAdapter.setData(interestList);
                    // The whole raw response is cached only after it parses into a list, so later
                    // visits to page 1 read the cache instead of the network.
                    UserSession.setInterestListJson(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after a non-zero code, a parse failure or an empty array. It clears the cache
        // so the next visit to page 1 fetches again, but only when no list is already held.
        if (interestList == null || interestList.size() == 0) {
            UserSession.setInterestListJson("");
            ToastUtil.show(context, R.string.error_get_personinfo_cate);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Loading is lazy and happens only when the interest page becomes current with no list in
        // memory, preferring cached JSON over a new request.
        if (position == 1) {
            if (interestList == null || interestList.size() == 0) {
                if (TextUtils.isEmpty(UserSession.getInterestListJson())) {
                    requestInterestList(); //兴趣列表
                } else {
                    parseInterestList(UserSession.getInterestListJson());
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. Pages 1 and 2 step back one page, page 0 closes the
        // screen, and other keys go to the superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    finish();
                    break;
                case 1:
                    viewPager.setCurrentItem(0, true);
                    break;
                case 2:
                    viewPager.setCurrentItem(1, true);
                    break;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
