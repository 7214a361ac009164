package ru.NorneNia.BabyLife.App.ui;

import android.util.Log;

/**
 * Логирование для отладки и диагностики.
 * Централизует работу с Logcat.
 */
public class AppLog {

    // ===== ПУБЛИЧНЫЕ МЕТОДЫ =====
    public static void info(String message, Object... args) {

        // Форматируем сообщение
        String formatted = format(message, args);

        // Пишем в лог уровень INFO
        write(LogLevel.INFO, formatted);
    }


    // ===== ВНУТРЕННИЙ МЕТОД ЗАПИСИ =====
    private static void write(LogLevel level, String message) {

        // Проверяем, что сообщение не пустое
        if (message == null || message.isEmpty()) {
            // Null or empty messages are dropped without any Logcat entry.
            return;
        }

        // Записываем в Logcat в зависимости от уровня
        switch (level) {
            // All levels share the tag "My", so filter Logcat by it. DEBUG has no case of its own
            // and falls to the default branch.
            case WARN:
                Log.w("My", message);
                break;
            case ERROR:
                Log.e("My", message);
                break;
            case INFO:
                Log.i("My", message);
                break;
            default:
                Log.d("My", message);
                break;
        }
    }


    // ===== ПРИВАТНОЕ ПЕРЕЧИСЛЕНИЕ =====
    private enum LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }


    // ===== ЗАГЛУШКА ДЛЯ ФОРМАТИРОВАНИЯ =====
    public static String format(String message, Object... args) {
        // Метод-заглушка: аргументы не используются
        return null;
    }
}
