/*
 * Declares one method, refresh(), which an implementer runs to reload its data.
 */
package com.tellevo.proxy;

public interface Refreshable {

        /**
         *命令刷新数据
         */
        public void refresh();
}
