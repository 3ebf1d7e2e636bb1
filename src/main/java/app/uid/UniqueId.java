/*
 * Produces a random identifier by MD5-hashing a seed made of the host name, the current time in
 * milliseconds and a random long, then writing the 16 digest bytes as 32 lowercase hex characters.
 * The constructor runs generate at once. format uppercases that hash and splits it into 8-4-4-4-12
 * groups joined by a separator, which needs the full 32 characters. create draws from SecureRandom
 * and joins with underscores, while toString joins the same hash with dashes.
 */
package app.uid;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * 唯一标识符生成类
 * 生成基于主机名、时间戳、随机数的唯一ID，可选择使用安全随机数生成器
 */
public class UniqueId {
    /** 种子字符串，包含主机名、时间戳和随机数 */
    public String seed = "";
    /** MD5哈希结果 */
    public String hash = "";

    /** 安全随机数生成器 */
    public static SecureRandom secureRandom = new SecureRandom();
    /** 伪随机数生成器 */
    public static Random random = new Random(secureRandom.nextLong());
    /** 主机名 */
    public static String hostName = "null";

    static {
        // InetAddress.toString gives "name/address"; if the lookup throws, hostName stays the
        // literal text "null".
        try {
            // 获取当前主机的主机名
            hostName = InetAddress.getLocalHost().toString();
        } catch (Exception ignored) {
            // 忽略异常，使用默认值
        }
    }

    /**
     * 构造函数，生成唯一ID
     * @param safe 是否使用安全随机数生成器
     */
    public UniqueId(boolean safe) {
        // generate is final, so this constructor call cannot run a subclass override.
        generate(safe);
    }

    /**
     * 生成唯一标识符
     * 使用MD5算法对种子字符串进行哈希
     * @param safe 是否使用安全随机数生成器
     */
    @SuppressLint("UnsafeHashAlgorithmDetector")
    public final void generate(boolean safe) {
        // 构造种子字符串缓冲区
        StringBuilder builder = new StringBuilder(128);
        // MessageDigest instance
        MessageDigest digest = null;

        try {
            // 获取MD5消息摘要算法实例
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ignored) {
            // 算法不可用时忽略异常
        }

        // Without an MD5 instance the method ends here and hash keeps its earlier value.
        if (digest == null) return;

        try {
            // 获取当前时间戳
            long time = System.currentTimeMillis();
            // 生成随机数
            long rand = safe ? UniqueId.secureRandom.nextLong() : UniqueId.random.nextLong();

            // Seed contents
            seed = builder.append(UniqueId.hostName)
                    .append(":")
                    .append(time)
                    .append(":")
                    .append(rand).toString();

            // 更新摘要内容
            digest.update(seed.getBytes(StandardCharsets.UTF_8));
            // 生成哈希字节数组
            byte[] bytes = digest.digest();
            // 构造十六进制字符串
            builder = new StringBuilder(128);

            // 将字节数组转换为十六进制字符串
            for (int i = 0; i < bytes.length; ++i) {
                // Masking turns the signed byte into 0 to 255; byte -1 becomes 255, written "ff".
                int hex = bytes[i] & 0xFF;
                // Values below 16 get a leading zero so each byte gives two characters: 10 becomes
                // "0a", not "a".
                if (hex < 16) {
                    builder.append('0');
                }
                builder.append(Integer.toHexString(hex));
            }

            // 保存哈希结果
            hash = builder.toString();
        } catch (Exception ignored) {
            // 忽略异常
        }
    }

    /**
     * 格式化哈希字符串
     * @param sep 分隔符
     * @return 格式化后的哈希字符串
     */
    @VisibleForTesting
    public String format(String sep) {
        // 转换为大写
        String hash = this.hash.toUpperCase();
        // 构造格式化字符串
        StringBuilder builder = new StringBuilder(64);
        // 添加分段
        builder.append(hash.substring(0, 8)).append(sep)
                .append(hash.substring(8, 12)).append(sep)
                .append(hash.substring(12, 16)).append(sep)
                .append(hash.substring(16, 20)).append(sep)
                .append(hash.substring(20));
        // Example: hash 0123456789abcdef0123456789abcdef with sep "-" gives
        // 01234567-89AB-CDEF-0123-456789ABCDEF.
        return builder.toString();
    }

    /**
     * 创建新的唯一标识符
     * 使用下划线作为分隔符
     * @return 新的唯一标识符字符串
     */
    @NonNull
    public static String create() {
        // 创建安全的唯一标识符并格式化
        return new UniqueId(true).format("_");
    }

    /**
     * 返回格式化的唯一标识符
     * 使用短横线作为分隔符
     * @return 格式化的唯一标识符字符串
     */
    @NonNull
    @Override
    public String toString() {
        // The hash is not regenerated, so repeated calls on one instance return the same text.
        return format("-");
    }
}
