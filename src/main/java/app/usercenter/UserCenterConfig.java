package app.usercenter;

import android.content.Context;

import com.platform.usercenter.network.data.HeaderOpenIdBean;
import com.platform.usercenter.tools.sim.TelEntity;

import java.util.Map;

public interface UserCenterConfig {
    /**
     * 用户中心的base path
     */
    public String getBasePath();

    /**
     * May be null; the implementation in this module returns null.
     */
    public String getSecret();

    /**
     * 获取打开openid BEAN
     * @param context
     * @return openIdBean
     */
    public HeaderOpenIdBean getOpenIdBean(Context context);

    /**
     * 获取token
     * @return token
     */
    public String getToken();

    /**
     * 获取设备ID
     *
     * @return 唯一ID
     */
    public String getDeviceId(Context context);

    public String getOpenId();

    /**
     * 获取设备名称
     *
     * @param mContext 上下文
     * @return 设备名称
     */
    public String getDeviceName(Context mContext);

    /**
     * @return app key for app
     */
    public String getAppKey();

    /**
     * @return 携带region
     */
    public String getRegion();



    /**
     * 获取版本号，用于header中的
     *
     * @param mContext 上下文
     * @return versionCode
     */
    public long getVersionCode(Context mContext);

    /**
     * 获取包名
     *
     * @return 包名
     */
    public String getPackageName(Context mContext);

    /**
     * 获取请求头
     */
    public Map<String, String> getHeaders();

    /**
     * 获取手机sim卡信息
     *
     * @param context   上下文
     * @param simIndex  sim卡索引
     * @return 手机sim卡信息
     */
    public TelEntity getSimInfo(Context context, int simIndex);

    /**
     * 检查权限
     */
    public int checkPermission(Context context, String permission);
}
