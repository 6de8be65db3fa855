/*
 * Maps each guarded platform service client class to the permission string a caller needs for it.
 * ServicesGroup pairs every guarded service with a constant, and getPermission scans the constants
 * and builds the name from the matching one. For example, PrintService.class gives
 * "com.telbelia.permission.PRINT", and a class not listed gives null.
 */
package com.telbelia.helpers;

import com.telbelia.helpers.services.AeviService;
import com.telbelia.led.LedService;
import com.telbelia.mail.MailService;
import com.telbelia.printing.PrintService;
import com.telbelia.systembar.SystemBarService;
import com.telbelia.transactionlog.TransactionLogService;

/**
 * The permissions a caller needs for the platform's parts.
 */
public final class Permissions {

    private Permissions() {
    }

    public enum ServicesGroup {
        PRINT(PrintService.class),
        LED(LedService.class),
        MAIL(MailService.class),
        SYSTEM_BAR(SystemBarService.class),
        TRANSACTION_LOG(TransactionLogService.class);

        private final Class<? extends AeviService> service;

        ServicesGroup(Class<? extends AeviService> service) {
            this.service = service;
        }

        /**
         * @return the permission guarding the service, or null when it needs none
         */
        public static String getPermission(Class<? extends AeviService> service) {
            for (ServicesGroup group : values()) {
                // The classes are compared by identity, so only the exact class listed matches: a
                // subclass of PrintService gives null.
                if (group.service == service) {
                    return "com.telbelia.permission." + group.name();
                }
            }
            return null;
        }
    }
}
