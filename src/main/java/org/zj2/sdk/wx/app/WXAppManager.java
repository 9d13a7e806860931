/*
 * Keeps each configured app's access token fresh and hands it to callers. A per-minute schedule
 * gathers apps from every bundle bean and takes a per-app lock. That lock is the repository's when
 * one exists, otherwise a local one. It then refreshes any token that is missing or within four
 * minutes of expiry. New tokens go to the local cache and, when a repository exists, to shared
 * storage; reads try the local cache first and fall back to the repository.
 */
package org.zj2.sdk.wx.app;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.zj2.lite.common.util.CollUtil;
import org.zj2.lite.service.cache.CacheUtil;
import org.zj2.lite.service.util.LockUtil;
import org.zj2.lite.spring.SpringBean;
import org.zj2.sdk.wx.WXClients;
import org.zj2.sdk.wx.app.dto.WXAccessToken;
import org.zj2.sdk.wx.app.dto.WXAccessTokenResp;
import org.zj2.sdk.wx.app.dto.WXApp;

@Slf4j
@Component
public class WXAppManager {
    /**
     * Callers treat a null result as no bundles registered.
     */
    private final static SpringBean<WXAppBundle[]> BUNDLES_REF = SpringBean.of(WXAppBundle[].class);

    private final static SpringBean<WXAccessTokenRepository> ACCESS_TOKEN_REPOSITORY = SpringBean.of(WXAccessTokenRepository.class);

    /**
     * Fires at second zero of every minute, so with the four-minute lead several runs can retry
     * before a token lapses.
     */
    @Scheduled(cron = "0 * * * * ?")
    public void scheduleAccessTokens() {
        List<WXApp> apps = apps();

        for (WXApp app : CollUtil.def(apps)) {
            checkAndUpdateAccessToken(app);
        }
    }

    public static List<WXApp> apps() {
        List<WXApp> apps = new ArrayList<>();

        WXAppBundle[] bundles = BUNDLES_REF.get();
        if (bundles != null) {
            for (WXAppBundle bundle : bundles) {
                CollUtil.addAll(apps, bundle.allApps(), true);
            }
        }

        return apps;
    }

    /**
     * Bundles are searched in order and the first non-null match wins, so an id present in two
     * bundles resolves to the earlier one; returns null when none has it.
     */
    public static WXApp getApp(String wxAppId) {
        WXAppBundle[] bundles = BUNDLES_REF.get();
        if (bundles != null) {
            for (WXAppBundle bundle : bundles) {
                WXApp app = bundle.getApp(wxAppId);
                if (app != null) {
                    return app;
                }
            }
        }

        return null;
    }

    // 加锁后检查并刷新app的access token, 幂等
    static void checkAndUpdateAccessToken(WXApp app) {
        if (app == null) {
            return;
        }

        // With a repository, its lock stops instances from refreshing the same app at once, and a
        // failed lock simply skips this run.
        WXAccessTokenRepository repository = ACCESS_TOKEN_REPOSITORY.get();
        if (repository == null) {
            // Without a repository, LockUtil guards the refresh within this process, keyed by app
            // id.
            LockUtil.tryExecute(app.getWxAppId(), () -> checkAndUpdateAccessToken0(app));
        } else if (repository.lock(app.getWxAppId())) {
            checkAndUpdateAccessToken0(app);
        }

    }

    /**
     * When a repository exists, the check reads it directly instead of the local cache, so a token
     * another instance already refreshed is not fetched again.
     */
    private static void checkAndUpdateAccessToken0(WXApp app) {
        // no repository: only the local cache holds the token
        WXAccessToken accessToken = ACCESS_TOKEN_REPOSITORY.get() == null ? getAccessTokenObj(app.getWxAppId()) : getAccessTokenObj0(app.getWxAppId());
        // 提前4分钟去刷token
        if (accessToken == null || accessToken.getExpireTime() < System.currentTimeMillis() + 4 * 60 * 1000) {
            // Failures are only logged, so one app's error does not stop the scheduled loop from
            // reaching the remaining apps.
            try {
                updateAccessToken(app);
            } catch (Throwable e) {
                log.warn("Access token of {} not refreshed", app.getWxAppId(), e);
            }
        }
    }

    private static void updateAccessToken(WXApp app) {
        WXAccessTokenResp resp = WXClients.appClient.getAccessToken(app.getWxAppId(), app.getWxAppSecret());
        if (resp == null || !resp.isSuccess()) {
            log.warn("Access token of {} not refreshed: {}", app.getWxAppId(), resp == null ? null : resp.getErrmsg());
            return;
        }

        long createTime = System.currentTimeMillis();
        // Example: expires_in 7200 gives expireAt = now + 7,195,000 ms, five seconds short of the
        // reported lifetime, and timeout = 7,260,000 ms, a minute beyond it.
        long expireAt = createTime + resp.getExpiresIn() * 1000L - 5 * 1000;
        long timeout = resp.getExpiresIn() * 1000L + 60 * 1000;

        WXAccessToken accessToken = new WXAccessToken();
        accessToken.setWxAppId(app.getWxAppId());
        accessToken.setAccessToken(resp.getAccessToken());
        accessToken.setCreateTime(createTime);
        accessToken.setExpireTime(expireAt);
        
        WXAccessTokenRepository repository = ACCESS_TOKEN_REPOSITORY.get();
        // With a repository, the local copy is stored without a timeout and the repository entry
        // carries it; without one, the local cache entry carries the timeout itself.
        if (repository != null) {
            CacheUtil.DEF_CACHE.set(WXAccessToken.class, app.getWxAppId(), accessToken);
            repository.setAccessToken(accessToken, timeout);
        } else {
            CacheUtil.DEF_CACHE.set(WXAccessToken.class, app.getWxAppId(), accessToken, timeout);
        }

    }

    /**
     * Returns null whenever no unexpired token can be found.
     */
    public static String getAccessToken(String wxAppId) {
        WXAccessToken accessToken = getAccessTokenObj(wxAppId);
        return accessToken == null ? null : accessToken.getAccessToken();
    }

    public static WXAccessToken getAccessTokenObj(String wxAppId) {
        // On a cache miss the loader pulls from the repository. A cached token already past its
        // expireTime triggers one more repository read, so a token refreshed elsewhere is returned
        // in place of the stale local one.
        WXAccessToken accessToken = (WXAccessToken) CacheUtil.DEF_CACHE.get(WXAccessToken.class, wxAppId, WXAppManager::getAccessTokenObj0);
        if (isInvalidAccessToken(accessToken)) {
            accessToken = getAccessTokenObj0(wxAppId);
            if (isInvalidAccessToken(accessToken)) {
                return null;
            }
        }

        return accessToken;
    }

    /**
     * A token stays usable right up to expireTime, which already sits five seconds before the
     * server-side expiry.
     */
    private static boolean isInvalidAccessToken(WXAccessToken accessToken) {
        return accessToken == null || accessToken.getExpireTime() < System.currentTimeMillis();
    }

    /**
     * Null when no repository bean exists, which leaves the local cache as the only source.
     */
    private static WXAccessToken getAccessTokenObj0(String wxAppId) {
        WXAccessTokenRepository repository = ACCESS_TOKEN_REPOSITORY.get();
        return repository == null ? null : repository.getByAppId(wxAppId);
    }
}
