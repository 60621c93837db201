package com.zalvolia.my.api.model;

/**
 * Constant names are case-sensitive for valueOf, so "ready" does not match Ready.
 */
public enum ATMCardState {
    Ready,//можно снимать наличные
    WaitingPayment,//ожидается поступление оплаты
    Processing, // платеж найден, идет проверка
    Pending //карта изготовлена, нет инфы по ней или смотри error
}
