/*
 * Integration tests that start a full Spring Boot host for each test against one local WXApiStub
 * shared by all tests. The host has two overlapping app bundles and Redis from autoconfiguration.
 * Each test clears the WX:wx* Redis keys before and after, so stored tokens don't carry over.
 * Scheduled work is cancelled and run by hand through scheduleAccessTokens.
 */
package org.zj2.sdk.wx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.*;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.config.*;
import org.zj2.lite.service.cache.CacheUtil;
import org.zj2.sdk.wx.app.*;
import org.zj2.sdk.wx.app.dto.WXAccessToken;
import org.zj2.sdk.wx.example.WXExampleApplication.AppBundle;
import org.zj2.sdk.wx.stub.WXApiStub;

class WXSdkTest {
    private ConfigurableApplicationContext context;

    private StringRedisTemplate redis;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Host {
        @Bean
        WXAppBundle firstBundle() {
            return new AppBundle("wxa1:secret1,wxa2:secret2");
        }

        @Bean
        WXAppBundle secondBundle() {
            // Both bundles list wxa2 with different secrets, which lets a test see which bundle
            // wins.
            return new AppBundle("wxa2:wrong,wxa3:secret3");
        }
    }

    @BeforeAll
    static void startStub() throws Exception {
        // Port 0 lets the OS pick a free port. The data file path is relative to the working
        // directory, and the property must be set before any client sends.
        System.setProperty(WXBaseClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + new WXApiStub(0, "stubs/wx-api.properties").port());
    }

    @BeforeEach
    void start() {
        context = host();
        redis = context.getBean(StringRedisTemplate.class);
        clearKeys();
    }

    @AfterEach
    void stop() {
        clearKeys();
        context.close();
    }

    // its cron task is cancelled, so that only the tests run the job
    private static ConfigurableApplicationContext host(String... args) {
        ConfigurableApplicationContext host = new SpringApplicationBuilder(Host.class).run(args);
        host.getBean(ScheduledTaskHolder.class).getScheduledTasks().forEach(ScheduledTask::cancel);
        return host;
    }

    private void clearKeys() {
        redis.delete(redis.keys("WX:wx*"));
    }

    private WXAccessTokenRepository repository() {
        return context.getBean(WXAccessTokenRepository.class);
    }

    private void scheduledRun() {
        context.getBean(WXAppManager.class).scheduleAccessTokens();
    }

    @Test
    void scheduledRunStoresTokensInRedisAndReadsThemBack() {
        // The first task the holder lists must fire at second 0 of every minute.
        var task = context.getBean(ScheduledTaskHolder.class).getScheduledTasks().iterator().next().getTask();
        assertEquals("0 * * * * ?", ((CronTask) task).getExpression());

        scheduledRun();

        // wxa3 comes from the second bundle
        assertEquals(WXAppManager.getAccessToken("wxa3"), repository().getByAppId("wxa3").getAccessToken());
    }

    @Test
    void withoutRedisTheTokenIsFetchedAndReadThroughTheLocalCache() {
        // Seeds the shared in-process cache with a no-argument WXAccessToken for wxa3, so the
        // assertNotNull below requires a run to replace it.
        CacheUtil.DEF_CACHE.set(WXAccessToken.class, "wxa3", new WXAccessToken());
        // Starting a second host resets the static context that SpringBean reads, so lookups in
        // this block see the host without Redis.
        try (ConfigurableApplicationContext noRedis = host("--spring.autoconfigure.exclude="
                + "org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration")) {
            WXAppManager manager = noRedis.getBean(WXAppManager.class);
            manager.scheduleAccessTokens();
            String token = WXAppManager.getAccessToken("wxa3");
            // A run straight after the first must leave the token unchanged.
            manager.scheduleAccessTokens();

            assertEquals(token, WXAppManager.getAccessToken("wxa3"));
            assertNotNull(token);
        }
    }

    @Test
    void appsMergesBundlesAndFirstBundleKnowingTheIdWins() {
        // Apps come in bundle order, then in each bundle's own order, and the duplicate wxa2 is
        // not removed.
        assertEquals(List.of("wxa1", "wxa2", "wxa2", "wxa3"), WXAppManager.apps().stream().map(app -> app.getWxAppId()).toList());
        assertEquals("secret2", WXAppManager.getApp("wxa2").getWxAppSecret());
        assertNull(WXAppManager.getApp("unknown"));
    }

    @Test
    void secondRunWithinLockWindowFetchesNothing() {
        scheduledRun();
        // The token is deleted right after a run, so the key staying empty shows that the next run
        // fetched nothing.
        redis.delete("WX:wxa1:ACCESS_TOKEN");
        scheduledRun();

        assertNull(repository().getByAppId("wxa1"));
    }

    @Test
    void onlyTokensNearExpiryAreRefreshedAndExpiredOnesReadAsNull() {
        long now = System.currentTimeMillis();
        repository().setAccessToken(new WXAccessToken("wxa1", "in 3 min", now, now + 3 * 60_000), 60_000);
        repository().setAccessToken(new WXAccessToken("wxa3", "in 5 min", now, now + 5 * 60_000), 60_000);
        // Its expiry is one millisecond in the past, so reading it must give null even though it
        // was just stored.
        repository().setAccessToken(new WXAccessToken("wx-expired", "past", now, now - 1), 60_000);
        assertNull(WXAppManager.getAccessTokenObj("wx-expired"));

        scheduledRun();

        // The token with three minutes left is refreshed and the one with five is kept, so the
        // refresh margin lies between the two.
        assertNotEquals("in 3 min", repository().getByAppId("wxa1").getAccessToken());
        assertEquals("in 5 min", repository().getByAppId("wxa3").getAccessToken());
    }

    @Test
    void accessTokenRequest() {
        var resp = WXClients.appClient.getAccessToken("wxa1", "secret1");
        assertTrue(resp.isSuccess() && resp.getAccessToken() != null);
        // 7200 is the lifetime in seconds that the stub issues, and 40125 below is its
        // wrong-secret error.
        assertEquals(7200, resp.getExpiresIn());

        resp = WXClients.appClient.getAccessToken("wxa1", "wrong");
        assertFalse(resp.isSuccess());
        assertEquals(40125, resp.getErrcode());
    }

    @Test
    void loginTradesCodeForOpenidUnionidAndSessionKey() {
        var resp = WXClients.userClient.jsAuth("wxa2", "login-1");
        assertEquals("openid-1 unionid-1", resp.getOpenid() + " " + resp.getUnionid());
        assertNotNull(resp.getSessionKey());

        assertEquals(40029, WXClients.userClient.jsAuth("wxa2", "unknown").getErrcode());
    }

    @Test
    void phoneCodeGivesPhoneInfoWithTheAppsToken() {
        // Runs the token job first so that getPhone has wxa1's access token to send.
        scheduledRun();

        assertEquals("13800138000", WXClients.userClient.getPhone("wxa1", "phone-1").getPhoneInfo().getPurePhoneNumber());
    }
}
