/*
 * Maps each ATM card state to a Russian label for display. Any state without its own case gets a
 * generic unknown-status label followed by the constant's name.
 */
package com.zalvolia.my.desktop.util;

import com.zalvolia.my.api.model.ATMCardState;

public class AtmCardUtils {
    public static String getCardStatusText(ATMCardState cardState) {
        switch (cardState) {
            case Pending:
                return "Ожидание";
            case Processing:
                return "Обработка";
            case Ready:
                return "Готова";
            case WaitingPayment:
                return "Ожидание платежа";
            default:
                return "Неизвестный статус " + cardState.name();
        }
    }
}
