package org.zj2.sdk.wx;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.zj2.lite.spring.SpringBean;
import org.zj2.sdk.wx.app.RedisAccessTokenRepository;
import org.zj2.sdk.wx.app.WXAppManager;

// after Redis for the repository's conditions, before task scheduling for the scheduler
@AutoConfiguration(afterName = "org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration",
        beforeName = "org.springframework.boot.autoconfigure.task.TaskSchedulingAutoConfiguration")
@EnableScheduling
@Import({SpringBean.ContextHolder.class, WXAppManager.class, RedisAccessTokenRepository.class})
public class WXAutoConfiguration {
}
