/*
 * Checked exception carrying only a message, declared by Badger.executeBadge.
 */
package com.britetor.kkpsy.shortcutbadger;

/**
 * 定义徽章异常类型
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

}
