/*
 * Collects server endpoint addresses as compile-time constants; most are built by appending an
 * action path to ROOT, so changing ROOT moves them together.
 */
package com.zenvevia.yzd.constants;

public class UrlConstants {
    /**
     * Relative path with no host; unlike the endpoint entries below, it does not start with ROOT.
     */
    public static final String IMAGE_URL_PREFIX = "/upload/";

    /**
     * Base of most endpoints below. Every ROOT + "..." value is a compile-time constant
     * expression, so Java may inline it into classes that read it, and those classes need
     * rebuilding after a change here.
     */
    public static final String ROOT = "http://www.backend.example/yzdadmin";
    /**
     * Equal to ROOT; giving it a different value would move image addresses without moving the API
     * endpoints.
     */
    public static final String ROOT_IMAGES = ROOT;

    //登录
    public static final String LOGIN = ROOT + "/api/appUser/login.action";
    //注册
    public static final String REGISTER = ROOT + "/api/appUser/reg.action";
    //忘记密码
    public static final String RESET_PASSWORD = ROOT + "/api/appUser/forGetPwd.action";
    //获取短信验证码
    public static final String QUERY_SMS_CODE = ROOT + "/api/appVerifyCode/code.action";
    //收费列表
    public static final String COLLECT_FEES = ROOT + "/api/appHomePage/shoufei.action";
    //预约列表
    public static final String YU_YUE_LIST = ROOT + "/api/appMy/myyuyue.action";
    //预约的分类接口
    public static final String YU_YUE_CATEGORY = ROOT + "/api/yuyue/category.action";
    //预约保存
    public static final String YU_YUE_SAVE = ROOT + "/api/yuyue/save.action";
    //预约取消
    public static final String YU_YUE_CANCEL = ROOT + "/api/yuyue/cancel.action";
    //查询公告
    public static final String QUERY_NEWS = ROOT + "/api/appNews/news.action";
    //修改个人信息
    public static final String USER_INFO_MODIFY = ROOT + "/api/appUser/modimyself.action";
    //关于平台
    public static final String QUERY_ABOUT_PLATFORM = ROOT + "/api/appMy/about.action";
    //修改区域
    public static final String MODIFY_AREA = ROOT + "/api/appMy/modifyQuyu.action";
    //修改密码
    public static final String MODIFY_PASSWORD = ROOT + "/api/appUser/uppwd.action";
    //上传图片
    public static final String UPLOAD_IMAGE = ROOT + "/api/appUser/uploadFiles.action";
    //第三方证书查询
    public static final String THIRD_CERTIFICATE_QUERY = "http://www.jsmlr.gov.cn/gtapp/xxgk/newfn/xqbj/xqbjShowListMore.action?xzqhdm=320723";

    // 获取登记列表
    public static final String BOOK_IN_LIST = ROOT + "/api/bookIn/list.action";
    // 最新消息
    public static final String WAITING_NOTICE = ROOT + "/api/appHomePage/noticeAll.action";
    // 转到登记修改页面
    public static final String BOOK_IN_TO_MODIFY = ROOT + "/api/bookIn/toModify.action";
    /**
     * These entries follow the same ROOT plus action-path pattern; BOOK_IN_BIAOGE_PAGE further
     * down has the same host but no /yzdadmin segment, so it does not follow changes to ROOT.
     */
    public static final String BOOK_IN_OVERVIEW = ROOT + "/api/appMy/info.action";
    public static final String BOOK_IN_RESULT_VERIFY = ROOT + "/api/appMy/result.action";
    public static final String BOOK_IN_MODIFY = ROOT + "/api/bookIn/modifyDengji.action";
    public static final String BOOK_IN_YW_DETAIL = ROOT + "/api/bookIn/bookInList.action";
    public static final String BOOK_IN_STATUS = ROOT + "/api/bookIn/status.action";
    public static final String BOOK_IN_CATEGORY = ROOT + "/api/bookIn/category.action";
    // 修改页面中删除登记记录
    public static final String BOOK_IN_DEL = ROOT + "/api/bookIn/del.action";
    // 保存登记记录
    public static final String BOOK_IN_SAVE = ROOT + "/api/bookIn/save.action";
    // 按区域分类取出表格分类和信息
    public static final String BOOK_IN_BIAOGE_PAGE = "http://www.backend.example/tabsub/biaogePage.action";
    // 我的消息处理结果
    public static final String QUERY_MESSAGE_NOTICE_LIST = ROOT + "/api/appUser/getNoticeList.action";
    // 意见提交
    public static final String PUT_ADVICE = ROOT + "/api/appUser/addAdvice.action";
    // 资讯列表（不含正文）
    public static final String QUERY_LAWS = ROOT + "/api/appHomePage/newsListNoBody.action";

    public static final String QUERY_AREA_LIST = ROOT + "/api/appMy/areaList.action";

    /**
     * QUERY_LAW_INFO and QUERY_LAWS share the appHomePage path; LOGOUT below is only ROOT with a
     * trailing slash.
     */
    public static final String QUERY_LAW_INFO = ROOT + "/api/appHomePage/showNews.action";
    /**
     * 注销登录
     */
    public static final String LOGOUT = ROOT + "/";
}
