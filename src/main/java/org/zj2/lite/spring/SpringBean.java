/*
 * Looks beans up lazily in a context held in one static field, which ContextHolder fills once
 * Spring hands it the context. Each get asks again, so a lookup before that gives null.
 */
package org.zj2.lite.spring;

import java.lang.reflect.Array;

import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

// the bean in ContextHolder's context at each get, all beans for an array type; null if none
@RequiredArgsConstructor(staticName = "of")
public class SpringBean<T> {
    private static volatile ApplicationContext context;

    private final Class<T> type;

    @SuppressWarnings("unchecked")
    public T get() {
        if (context == null) {
            return null;
        } else if (!type.isArray()) {
            // getIfAvailable gives null when no bean matches and throws when several match without
            // a primary.
            return context.getBeanProvider(type).getIfAvailable();
        }

        // Building the array from the component type lets the cast to T hold.
        Object[] beans = context.getBeansOfType(type.getComponentType()).values().toArray((Object[]) Array.newInstance(type.getComponentType(), 0));
        return beans.length == 0 ? null : (T) beans;
    }

    public static class ContextHolder implements ApplicationContextAware {
        @Override
        public void setApplicationContext(ApplicationContext applicationContext) {
            context = applicationContext;
        }
    }
}
