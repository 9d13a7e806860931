/*
 * Stores each app's access token in Redis as JSON under its own per-app key. It also provides a
 * short-lived per-app lock, so only one caller across processes refreshes a given app's token at a
 * time.
 */
package org.zj2.sdk.wx.app;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.zj2.lite.common.entity.key.FormatKey;
import org.zj2.lite.common.util.BooleanUtil;
import org.zj2.lite.common.util.StrUtil;
import org.zj2.sdk.wx.app.dto.WXAccessToken;

/**
 * Registered only when Redis support is on the classpath, a StringRedisTemplate bean exists, and
 * no other token repository bean is defined.
 */
@ConditionalOnClass(StringRedisTemplate.class)
@ConditionalOnBean(StringRedisTemplate.class)
@ConditionalOnMissingBean(WXAccessTokenRepository.class)
@Component
public class RedisAccessTokenRepository implements WXAccessTokenRepository {
    /**
     * The app id fills the placeholder, giving each app its own token key and its own lock key.
     */
    private final static FormatKey ACCESS_TOKEN_KEY = new FormatKey("WX:{}:ACCESS_TOKEN");

    private final static FormatKey ACCESS_TOKEN_LOCK_KEY = new FormatKey("WX:{}:ACCESS_TOKEN:LOCK");

    @Autowired(required = false)
    private StringRedisTemplate redisTemplate;

    @Override
    public boolean lock(String appId) {
        String key = ACCESS_TOKEN_LOCK_KEY.get(appId);
        // setIfAbsent succeeds only for the first caller. The 30-second expiry frees the lock
        // without any unlock call, so a holder that stops halfway blocks other refreshes for at
        // most 30 s.
        Boolean b = redisTemplate.opsForValue().setIfAbsent(key, "true", 30 * 1000l, TimeUnit.MILLISECONDS);
        return BooleanUtil.isTrue(b);
    }

    @Override
    public WXAccessToken getByAppId(String appId) {
        // Without an injected template this reports no stored token, and the manager then falls
        // back to refreshing.
        if (redisTemplate == null) {
            return null;
        }

        String key = ACCESS_TOKEN_KEY.get(appId);
        String value = redisTemplate.opsForValue().get(key);
        // A missing or empty value means no token has been stored for this app yet.
        if (StrUtil.isEmpty(value))  {
            return null;
        }

        return JSON.parseObject(value, WXAccessToken.class);
    }

    @Override
    public void setAccessToken(WXAccessToken token, long timeout) {
        String key = ACCESS_TOKEN_KEY.get(token.getWxAppId());
        String value = JSON.toJSONString(token);
        // The timeout is in milliseconds, so Redis drops the entry once it elapses.
        redisTemplate.opsForValue().set(key, value, timeout, TimeUnit.MILLISECONDS);
    }
}
