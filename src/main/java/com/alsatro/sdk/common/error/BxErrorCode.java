/*
 * Defines the SDK's error codes. Each is a negative int with a user-facing message, a category and
 * a level, and codes are grouped by thousand into one range per category. Three static lookups
 * turn an int code, an HTTP status or a Throwable into a constant, and each ends in a fallback
 * constant when nothing matches. BxError.fromCode uses the int lookup to pick its default message.
 * The nested ErrorCategory and ErrorLevel enums carry a lowercase string value for each constant.
 */
package com.alsatro.sdk.common.error;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * SDK错误码枚举
 */
public enum BxErrorCode {
    
    // ==================== 通用错误 (-10000 ~ -10999) ====================
    /**
     * 未知错误
     */
    UNKNOWN_ERROR(-10000, "未知错误", ErrorCategory.COMMON, ErrorLevel.ERROR),
    
    /**
     * 内部错误
     */
    INTERNAL_ERROR(-10001, "内部错误，请稍后重试", ErrorCategory.COMMON, ErrorLevel.ERROR),
    
    /**
     * 操作失败
     */
    OPERATION_FAILED(-10002, "操作失败", ErrorCategory.COMMON, ErrorLevel.ERROR),
    
    /**
     * 请求失败
     */
    REQUEST_FAILED(-10003, "请求失败，请稍后重试", ErrorCategory.COMMON, ErrorLevel.ERROR),
    
    // ==================== 网络相关错误 (-11000 ~ -11999) ====================
    /**
     * 网络连接失败
     */
    NETWORK_ERROR(-11000, "网络连接失败，请检查网络后重试", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * 网络请求超时
     */
    NETWORK_TIMEOUT(-11001, "网络请求超时，请稍后重试", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * 网络不可用
     */
    NETWORK_UNAVAILABLE(-11002, "网络不可用，请检查网络设置", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * 域名解析失败
     */
    DNS_RESOLVE_FAILED(-11003, "域名解析失败，请检查网络设置", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * HTTP 4xx客户端错误
     */
    HTTP_CLIENT_ERROR(-11010, "请求错误，请检查请求参数", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * HTTP 400 请求参数错误
     */
    HTTP_BAD_REQUEST(-11011, "请求参数错误", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * HTTP 401 未授权
     */
    HTTP_UNAUTHORIZED(-11012, "未授权，请检查认证信息", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * HTTP 403 禁止访问
     */
    HTTP_FORBIDDEN(-11013, "请求被拒绝", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * HTTP 404 资源不存在
     */
    HTTP_NOT_FOUND(-11014, "请求的资源不存在", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * HTTP 5xx服务器错误
     */
    HTTP_SERVER_ERROR(-11020, "服务器错误，请稍后重试", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * HTTP 500 服务器内部错误
     */
    HTTP_INTERNAL_SERVER_ERROR(-11021, "服务器内部错误", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * HTTP 502 网关错误
     */
    HTTP_BAD_GATEWAY(-11022, "网关错误", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * HTTP 503 服务不可用
     */
    HTTP_SERVICE_UNAVAILABLE(-11023, "服务不可用，请稍后重试", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    /**
     * HTTP响应解析失败
     */
    HTTP_RESPONSE_PARSE_FAILED(-11030, "响应数据解析失败", ErrorCategory.NETWORK, ErrorLevel.ERROR),
    
    // ==================== 参数错误 (-12000 ~ -12999) ====================
    /**
     * 参数错误
     */
    PARAM_ERROR(-12000, "参数错误", ErrorCategory.PARAMETER, ErrorLevel.ERROR),
    
    /**
     * 缺少必要参数
     */
    PARAM_MISSING(-12001, "缺少必要参数", ErrorCategory.PARAMETER, ErrorLevel.ERROR),
    
    /**
     * 参数格式错误
     */
    PARAM_FORMAT_ERROR(-12002, "参数格式错误", ErrorCategory.PARAMETER, ErrorLevel.ERROR),
    
    /**
     * 参数值无效
     */
    PARAM_INVALID(-12003, "参数值无效", ErrorCategory.PARAMETER, ErrorLevel.ERROR),
    
    /**
     * 广告ID不存在
     */
    AD_ID_NOT_FOUND(-12010, "广告ID不存在", ErrorCategory.PARAMETER, ErrorLevel.ERROR),
    
    /**
     * 广告位ID无效
     */
    AD_PLACEMENT_ID_INVALID(-12011, "广告位ID无效", ErrorCategory.PARAMETER, ErrorLevel.ERROR),
    
    // ==================== 广告相关错误 (-13000 ~ -13999) ====================
    /**
     * 广告加载失败
     */
    AD_LOAD_FAILED(-13000, "广告加载失败", ErrorCategory.BUSINESS, ErrorLevel.ERROR),
    
    /**
     * 广告加载超时
     */
    AD_LOAD_TIMEOUT(-13001, "广告加载超时", ErrorCategory.BUSINESS, ErrorLevel.ERROR),
    
    /**
     * 广告展示失败
     */
    AD_SHOW_FAILED(-13010, "广告展示失败", ErrorCategory.BUSINESS, ErrorLevel.ERROR),
    
    /**
     * 广告已过期，请重新加载
     */
    AD_EXPIRED(-13011, "广告已过期，请重新加载", ErrorCategory.BUSINESS, ErrorLevel.WARNING),
    
    /**
     * 广告未准备好，请稍后再试
     */
    AD_NOT_READY(-13012, "广告未准备好，请稍后再试", ErrorCategory.BUSINESS, ErrorLevel.WARNING),
    
    /**
     * 广告点击处理失败
     */
    AD_CLICK_FAILED(-13020, "广告点击处理失败", ErrorCategory.BUSINESS, ErrorLevel.ERROR),
    
    /**
     * 广告关闭失败
     */
    AD_CLOSE_FAILED(-13021, "广告关闭失败", ErrorCategory.BUSINESS, ErrorLevel.WARNING),
    
    /**
     * 暂无可用广告
     */
    NO_ADS_AVAILABLE(-13030, "暂无可用广告", ErrorCategory.BUSINESS, ErrorLevel.WARNING),
    
    /**
     * 广告填充失败
     */
    AD_FILL_FAILED(-13031, "广告填充失败", ErrorCategory.BUSINESS, ErrorLevel.ERROR),
    
    /**
     * 广告竞价失败
     */
    BID_FAILED(-13040, "广告竞价失败", ErrorCategory.BUSINESS, ErrorLevel.WARNING),
    
    /**
     * 广告竞价超时
     */
    BID_TIMEOUT(-13041, "广告竞价超时", ErrorCategory.BUSINESS, ErrorLevel.WARNING),
    
    /**
     * 广告请求过于频繁，请稍后再试
     */
    AD_REQUEST_TOO_FREQUENT(-13050, "广告请求过于频繁,请稍后再试", ErrorCategory.BUSINESS, ErrorLevel.WARNING),
    
    // ==================== 资源相关错误 (-14000 ~ -14999) ====================
    /**
     * 资源下载失败
     */
    RESOURCE_DOWNLOAD_FAILED(-14000, "资源下载失败", ErrorCategory.RESOURCE, ErrorLevel.ERROR),
    
    /**
     * 资源下载超时
     */
    RESOURCE_DOWNLOAD_TIMEOUT(-14001, "资源下载超时", ErrorCategory.RESOURCE, ErrorLevel.ERROR),
    
    /**
     * 资源不存在
     */
    RESOURCE_NOT_FOUND(-14002, "资源不存在", ErrorCategory.RESOURCE, ErrorLevel.ERROR),
    
    /**
     * 资源格式不支持
     */
    RESOURCE_FORMAT_UNSUPPORTED(-14003, "资源格式不支持", ErrorCategory.RESOURCE, ErrorLevel.ERROR),
    
    /**
     * 资源渲染失败
     */
    RESOURCE_RENDER_FAILED(-14010, "资源渲染失败", ErrorCategory.RESOURCE, ErrorLevel.ERROR),
    
    /**
     * 图片加载失败
     */
    IMAGE_LOAD_FAILED(-14020, "图片加载失败", ErrorCategory.RESOURCE, ErrorLevel.ERROR),
    
    /**
     * 视频加载失败
     */
    VIDEO_LOAD_FAILED(-14030, "视频加载失败", ErrorCategory.RESOURCE, ErrorLevel.ERROR),
    
    /**
     * 视频播放失败
     */
    VIDEO_PLAY_FAILED(-14031, "视频播放失败", ErrorCategory.RESOURCE, ErrorLevel.ERROR),
    
    /**
     * 视频格式不支持
     */
    VIDEO_FORMAT_UNSUPPORTED(-14032, "视频格式不支持", ErrorCategory.RESOURCE, ErrorLevel.ERROR),
    
    // ==================== 系统相关错误 (-15000 ~ -15999) ====================
    /**
     * SDK未初始化
     */
    SDK_NOT_INITIALIZED(-15000, "SDK未初始化，请先调用初始化方法", ErrorCategory.SYSTEM, ErrorLevel.CRITICAL),
    
    /**
     * SDK初始化失败
     */
    SDK_INIT_FAILED(-15001, "SDK初始化失败", ErrorCategory.SYSTEM, ErrorLevel.CRITICAL),
    
    /**
     * SDK配置错误
     */
    SDK_CONFIG_ERROR(-15002, "SDK配置错误", ErrorCategory.SYSTEM, ErrorLevel.CRITICAL),
    
    /**
     * 权限不足
     */
    PERMISSION_DENIED(-15010, "权限不足", ErrorCategory.SYSTEM, ErrorLevel.ERROR),
    
    /**
     * 存储空间不足
     */
    STORAGE_INSUFFICIENT(-15020, "存储空间不足", ErrorCategory.SYSTEM, ErrorLevel.ERROR),
    
    /**
     * 内存不足
     */
    MEMORY_INSUFFICIENT(-15021, "内存不足", ErrorCategory.SYSTEM, ErrorLevel.ERROR),
    
    // ==================== 第三方SDK错误 (-16000 ~ -16999) ====================
    /**
     * 第三方SDK错误
     */
    THIRD_PARTY_SDK_ERROR(-16000, "第三方SDK错误", ErrorCategory.THIRD_PARTY, ErrorLevel.ERROR),
    
    /**
     * 第三方SDK未初始化
     */
    THIRD_PARTY_SDK_NOT_INITIALIZED(-16001, "第三方SDK未初始化", ErrorCategory.THIRD_PARTY, ErrorLevel.ERROR),
    
    /**
     * 第三方SDK版本不兼容
     */
    THIRD_PARTY_SDK_VERSION_INCOMPATIBLE(-16002, "第三方SDK版本不兼容", ErrorCategory.THIRD_PARTY, ErrorLevel.ERROR);
    
    /**
     * 错误码
     */
    private final int code;
    
    /**
     * 错误描述
     */
    private final String message;
    
    /**
     * 错误分类
     */
    private final ErrorCategory category;
    
    /**
     * 错误级别
     */
    private final ErrorLevel level;
    
    /**
     * Every constant is built from these four values. Codes are not checked for uniqueness, so if
     * two constants shared a code, fromCode would return the one declared first.
     */
    BxErrorCode(int code, String message, ErrorCategory category, ErrorLevel level) {
        this.code = code;
        this.message = message;
        this.category = category;
        this.level = level;
    }
    
    /**
     * 错误分类枚举
     */
    public enum ErrorCategory {
        /**
         * Each category carries a lowercase string form, for example THIRD_PARTY maps to
         * "third_party", readable through the public field or getValue.
         */
        COMMON("common"),           // 通用错误
        NETWORK("network"),         // 网络错误
        PARAMETER("parameter"),     // 参数错误
        BUSINESS("business"),       // 业务错误
        RESOURCE("resource"),       // 资源错误
        SYSTEM("system"),           // 系统错误
        THIRD_PARTY("third_party");       // 第三方错误
        public final String value;
        
        ErrorCategory(String value) {
            this.value = value;
        }
        
        
        public String getValue() {
            return value;
        }
        
        /**
         * 获取所有分类
         */
        public static ErrorCategory[] allCategories() {
            // Builds a new array on each call, listing the seven categories in declaration order,
            // so changing the returned array does not affect later calls.
            return new ErrorCategory[] {
                COMMON, NETWORK, PARAMETER,
                BUSINESS, RESOURCE, SYSTEM, THIRD_PARTY
            };
        }
    }
    
    /**
     * 错误级别枚举
     */
    public enum ErrorLevel {
        /**
         * Among the codes above, CRITICAL is used only by SDK_NOT_INITIALIZED, SDK_INIT_FAILED and
         * SDK_CONFIG_ERROR. Every WARNING code lies in the ad range, for example AD_EXPIRED,
         * NO_ADS_AVAILABLE and BID_TIMEOUT.
         */
        CRITICAL("critical"),       // 严重错误，可能导致SDK无法使用
        ERROR("error"),             // 一般错误，影响当前功能
        WARNING("warning");         // 警告，不影响主流程
        
        public final String value;
        
        ErrorLevel(String value) {
            this.value = value;
        }
        
        
        public String getValue() {
            return value;
        }
        
        /**
         * 获取所有级别
         */
        public static ErrorLevel[] allLevels() {
            // Like allCategories, returns a fresh array in declaration order on each call.
            return new ErrorLevel[] {
                CRITICAL, ERROR, WARNING
            };
        }
    }
    
    /**
     * 根据异常类型获取对应的错误码
     */
    public static BxErrorCode fromException(Throwable throwable) {
        // A null throwable yields UNKNOWN_ERROR instead of throwing, unlike every other unmatched
        // case, which ends in INTERNAL_ERROR.
        if (throwable == null) {
            return UNKNOWN_ERROR;
        }
        
        // 网络连接异常
        if (throwable instanceof SocketTimeoutException) {
            // SocketTimeoutException is itself an IOException, so it has to be tested before the
            // IOException branch; otherwise a timeout would come out as NETWORK_ERROR.
            return NETWORK_TIMEOUT;
        }
        
        // ConnectException is also an IOException, so this branch gives the same result that the
        // broader IOException check would.
        if (throwable instanceof ConnectException) {
            return NETWORK_ERROR;
        }
        
        // Any other IOException, including ones raised by file access rather than the network,
        // maps to NETWORK_ERROR.
        if (throwable instanceof IOException) {
            return NETWORK_ERROR;
        }
        
        // 参数异常
        if (throwable instanceof IllegalArgumentException) {
            // Subclasses count too: a NumberFormatException, for example, is an
            // IllegalArgumentException and yields PARAM_ERROR.
            return PARAM_ERROR;
        }
        
        // NullPointerException yields PARAM_MISSING. Every other throwable, including other
        // runtime exceptions and Errors, falls through to INTERNAL_ERROR.
        if (throwable instanceof NullPointerException) {
            return PARAM_MISSING;
        }
        
        // 默认内部错误
        return INTERNAL_ERROR;
    }
    
    /**
     * 根据HTTP状态码获取对应的错误码
     */
    public static BxErrorCode fromHttpStatusCode(int statusCode) {
        // Exact statuses are tested first and ranges afterwards. Example: 404 gives
        // HTTP_NOT_FOUND, 429 gives HTTP_CLIENT_ERROR and 504 gives HTTP_SERVER_ERROR.
        if (statusCode == 400) {
            return HTTP_BAD_REQUEST;
        }
        if (statusCode == 401) {
            return HTTP_UNAUTHORIZED;
        }
        if (statusCode == 403) {
            return HTTP_FORBIDDEN;
        }
        if (statusCode == 404) {
            return HTTP_NOT_FOUND;
        }
        if (statusCode == 500) {
            return HTTP_INTERNAL_SERVER_ERROR;
        }
        if (statusCode == 502) {
            return HTTP_BAD_GATEWAY;
        }
        if (statusCode == 503) {
            return HTTP_SERVICE_UNAVAILABLE;
        }
        // This range check comes after the exact matches, so 400, 401, 403 and 404 keep their
        // specific constants and only the other 4xx statuses land here.
        if (statusCode >= 400 && statusCode < 500) {
            return HTTP_CLIENT_ERROR;
        }
        // Every status of 500 or above not matched earlier lands here, including values of 600 or
        // more.
        if (statusCode >= 500) {
            return HTTP_SERVER_ERROR;
        }
        // Statuses below 400, such as 200, 302, 0 or a negative value, are reported as
        // NETWORK_ERROR.
        return NETWORK_ERROR;
    }
    
    /**
     * 根据错误码获取错误枚举
     * 
     * @param code 错误码
     * @return 错误码枚举，如果找不到则返回UNKNOWN_ERROR
     */
    public static BxErrorCode fromCode(int code) {
        // Linear scan over values(), which returns a new array on each call. Example: -13050
        // returns AD_REQUEST_TOO_FREQUENT, while -99 matches nothing and returns UNKNOWN_ERROR.
        for (BxErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return UNKNOWN_ERROR;
    }

    public int getCode() {
        return code;
    }

    /**
     * This text is what BxError.fromCode stores when it is given a null message.
     */
    public String getMessage() {
        return message;
    }

    public ErrorCategory getCategory() {
        return category;
    }
    
    public ErrorLevel getLevel() {
        return level;
    }
}
