/*
 * Declares reading, storing and clearing of named settings, each holding a string and an integer
 * value.
 */
package ru.NorneNia.BabyLife.App.dao;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;

public interface SettingsDao {

    int getIntSetting(String settingName);

    long insertSetting(LabeledValue setting);

    void deleteAll();

    String getSettingString(String settingName);

    List<LabeledValue> getAllSettings();
}
