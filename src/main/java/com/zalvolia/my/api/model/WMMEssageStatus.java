package com.zalvolia.my.api.model;

/**
 * Renaming a constant changes its name(), and valueOf lookups of stored names then fail.
 */
public enum WMMEssageStatus {
    COMPOSITION, //Сообщение создано и сохранено в локальной базе программы
    TRANSMISSION, //Сообщение находится в очереди на отправление
    SENT,//Сообщение отправлено
    WANTMORE,//Сообщение отправлено с запросом подтверждения о доставке/прочтении
    ERROR//Ошибка
}
