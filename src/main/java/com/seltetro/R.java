package com.seltetro;

/**
 * Идентификаторы ресурсов приложения.
 */
public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}

        /** ID иконки лаунчера. */
        public static int ic_launcher = 0x7f080000;
    }
}
