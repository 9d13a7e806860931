/*
 * Runnable example host that builds one bundle from the wx.apps property and fetches tokens once.
 * For each app it then trades wx.login-code and wx.phone-code and prints the results before
 * exiting.
 */
package org.zj2.sdk.wx.example;

import java.util.List;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.zj2.sdk.wx.WXClients;
import org.zj2.sdk.wx.app.WXAppBundle;
import org.zj2.sdk.wx.app.WXAppManager;
import org.zj2.sdk.wx.app.dto.WXApp;

// example host: prints the token, login and phone results of each app of --wx.apps, then exits
@SpringBootApplication
public class WXExampleApplication {
    public static void main(String[] args) {
        // SpringApplication.exit closes the context after the runner and returns its exit code,
        // which System.exit passes on to the process.
        System.exit(SpringApplication.exit(SpringApplication.run(WXExampleApplication.class, args)));
    }

    @Bean
    WXAppBundle appBundle(@Value("${wx.apps}") String apps) {
        return new AppBundle(apps);
    }

    @Bean
    CommandLineRunner printApps(WXAppManager manager, @Value("${wx.login-code}") String loginCode,
            @Value("${wx.phone-code}") String phoneCode) {
        return args -> {
            // Tokens are fetched first so the phone calls have an access token to send.
            manager.scheduleAccessTokens();
            for (WXApp app : WXAppManager.apps()) {
                String wxAppId = app.getWxAppId();
                var login = WXClients.userClient.jsAuth(wxAppId, loginCode);
                var phone = WXClients.userClient.getPhone(wxAppId, phoneCode);
                // A failed call prints its errmsg instead of the data.
                System.out.printf("%s token=%s login=%s phone=%s%n", wxAppId, WXAppManager.getAccessToken(wxAppId),
                        login.isSuccess() ? login.getOpenid() + " " + login.getUnionid() : login.getErrmsg(),
                        phone.isSuccess() ? phone.getPhoneInfo().getPhoneNumber() : phone.getErrmsg());
            }
        };
    }

    // lists the apps of a spec such as "wxa1:secret1,wxa2:secret2"
    public record AppBundle(List<WXApp> allApps) implements WXAppBundle {
        public AppBundle(String spec) {
            // Each comma-separated entry splits at ':' into an id and a secret, so "wxa1:secret1"
            // gives app wxa1 with secret secret1.
            this(Stream.of(spec.split(",")).map(app -> new WXApp(app.split(":")[0], app.split(":")[1], null)).toList());
        }

        @Override
        public WXApp getApp(String wxAppId) {
            // The first app with the id wins, and the result is null when none matches.
            return allApps.stream().filter(app -> app.getWxAppId().equals(wxAppId)).findFirst().orElse(null);
        }
    }
}
