/*
 * Login UI style markers: each nested class has a private constructor and one shared INSTANCE, so
 * a style is picked by passing one of the two singletons and can be told apart by identity or by
 * type.
 */
package com.norvovia.bean;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

public interface LoginUIStyleBean {

    /** 微信登录样式 */
    @StabilityInferred(parameters = 1)
    final class WeChatStyle implements LoginUIStyleBean {
        public static final int $stable = 0;
        @NotNull
        public static final WeChatStyle INSTANCE = new WeChatStyle();

        /**
         * Private, so INSTANCE stays the only WeChatStyle object and identity checks hold.
         */
        private WeChatStyle() {
        }
    }


    /** 极光登录样式 */
    @StabilityInferred(parameters = 1)
    final class JIGUANGStyle implements LoginUIStyleBean {
        public static final int $stable = 0;
        @NotNull
        public static final JIGUANGStyle INSTANCE = new JIGUANGStyle();

        private JIGUANGStyle() {
        }

    }

}
