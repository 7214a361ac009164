package ru.NorneNia.BabyLife.App.dao;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventInfo;

/**
 * Kids are passed around as EventEntry objects and, together with their properties, as EventInfo
 * rows.
 */
public interface KidDao {

    // Получить всех детей
    List<EventEntry> getAll();

    // Получить количество детей
    int count2();

    // Добавить ребёнка
    long insert(EventEntry kid);

    // Удалить ребёнка
    void delete(EventEntry kid);

    // Получить ребёнка по id
    EventEntry getById(int kidId);

    // Получить ребёнка по имени
    EventEntry getByName(String name);

    // Очистить таблицу
    void deleteAll();

    // Найти имя по id
    String getNameById(int kidId);

    // Получить всех детей со всеми свойствами
    List<EventInfo> getKidsWithProps();
}
