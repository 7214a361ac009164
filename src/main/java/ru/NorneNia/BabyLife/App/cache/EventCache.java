package ru.NorneNia.BabyLife.App.cache;

import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.NorneNia.BabyLife.App.dbModels.Standard;

/**
 * Кэш записей Standard, сгруппированных по ключу.
 */
class EventCache {

    // ===== СИНГЛТОН =====
    private static EventCache instance;

    // ===== КЭШ СОБЫТИЙ =====
    // Ключ → список записей Standard
    private SparseArray<List<Standard>> entriesByKey = new SparseArray<>();

    // Множество уже загруженных ключей (для проверки isLoaded)
    private Set<Integer> loadedKeys = new HashSet<>();


    // ===== СОЗДАНИЕ =====
    private EventCache() {
    }

    // Метод получения экземпляра
    static EventCache getInstance() {

        // Если экземпляр ещё не создан
        if (instance == null) {
            // Синхронизируемся на уровне класса
            synchronized (EventCache.class) {
                // Двойная проверка
                if (instance == null) {
                    // Создаём единственный экземпляр
                    instance = new EventCache();
                }
            }
        }

        // Возвращаем экземпляр
        return instance;
    }


    // ===== ПОЛУЧЕНИЕ ДИАПАЗОНА =====
    // Получить нижнюю и верхнюю границы диапазона для ключа и типа
    Pair<Double, Double> getRange(int key, int valueType) {

        // Получаем записи по ключу
        List<Standard> entries = entriesByKey.get(key, Collections.<Standard>emptyList());

        // Если записи есть
        if (entries != null) {

            // Ищем запись нужного типа
            for (Standard standard : entries) {

                // Если тип совпадает
                if (standard.getType() == valueType) {

                    // Возвращаем пару границ
                    return new Pair<>(standard.getValueStart(), standard.getValueEnd());
                }
            }
        }

        // Запись не найдена
        return null;
    }


    // ===== ПОИСК ЗАПИСИ ПО ЗНАЧЕНИЮ =====
    // Найти запись Standard, в диапазон которой попадает значение
    Standard findEntry(int key, int valueType, double value) {

        // Получаем записи по ключу
        List<Standard> entries = entriesByKey.get(key, Collections.<Standard>emptyList());

        // Если записи есть
        if (entries != null) {

            // Ищем подходящую запись
            for (Standard standard : entries) {

                // Если тип совпадает и значение попадает в диапазон
                if (standard.getType() == valueType
                        && value >= standard.getValueStart()
                        && value < standard.getValueEnd()) {
                    // Возвращаем найденную запись
                    return standard;
                }
            }
        }

        // Запись не найдена
        return null;
    }


    // ===== ОТМЕТКА ЗАГРУЗКИ =====
    // Отметить, что записи для ключа загружены
    void markLoaded(int key) {
        // Only records the key. No entries are stored, so lookups for a key marked this way find
        // nothing and return null or an empty list.
        loadedKeys.add(key);
    }


    // ===== СОХРАНЕНИЕ ЗАПИСЕЙ =====
    // Сохранить записи для ключа в кэш
    void putEntries(int key, List<Standard> standards) {
        // Replaces any list already stored for the key. The list is kept as given, and its order
        // decides which match the lookups return first.
        entriesByKey.put(key, standards);
        // Marking here means a key stored with an empty list still counts as loaded. This lets
        // isLoaded tell "loaded, nothing found" apart from "never loaded".
        markLoaded(key);
    }


    // ===== ПОЛУЧЕНИЕ ЗАПИСЕЙ =====
    // Получить все записи для ключа и типа
    List<Standard> getEntries(int key, int valueType) {

        // Создаём список для результата
        List<Standard> result = new ArrayList<>();

        // Получаем записи по ключу
        List<Standard> entries = entriesByKey.get(key, Collections.<Standard>emptyList());

        // Если записи есть
        if (entries != null) {

            // Перебираем записи
            for (Standard standard : entries) {

                // Если тип совпадает
                if (standard.getType() == valueType) {
                    // Добавляем в результат
                    result.add(standard);
                }
            }
        }

        // Возвращаем результат
        return result;
    }


    // ===== ПОИСК ЗАПИСИ ПО ТОЧНОМУ ЗНАЧЕНИЮ =====
    // Найти запись Standard с точно совпадающим значением
    Standard findExactEntry(int key, int valueType, double value) {

        // Получаем записи по ключу
        List<Standard> entries = entriesByKey.get(key, Collections.<Standard>emptyList());

        // Если записи есть
        if (entries != null) {

            // Ищем точное совпадение
            for (Standard standard : entries) {

                // Если тип совпадает и значение совпадает
                if (standard.getType() == valueType
                        && standard.getValueType() == value) {
                    // Возвращаем найденную запись
                    return standard;
                }
            }
        }

        // Запись не найдена
        return null;
    }


    // ===== ПРОВЕРКА ЗАГРУЗКИ =====
    // Проверить, загружены ли записи для ключа
    boolean isLoaded(int key) {
        // True once markLoaded or putEntries ran for the key, whether or not any entries exist.
        // Nothing in this class removes keys, so it never turns false again.
        return loadedKeys.contains(key);
    }

}
