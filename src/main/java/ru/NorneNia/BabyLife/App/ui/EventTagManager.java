/*
 * Keeps a ChipGroup of tag chips for one event and saves them as EventPropAttr rows. Chips come
 * from stored attributes through loadEventChips, or from dialog results through onTagPicked. Each
 * chip records its property id, optional value and value type as view tags, and saveTags reads
 * them back. openTagDialog sets awaitingResult, so the next onTagPicked may open a second value
 * dialog when the property has a type-4 attribute; that launch clears the flag, so its result adds
 * the chip. setChipGroup must be called before chips can be shown or saved, and resetForEvent sets
 * the type sent to the dialog and clears the group.
 */
package ru.NorneNia.BabyLife.App.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.dao.EventDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeAttrDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.DailyEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventPropAttr;
import ru.NorneNia.BabyLife.App.dbModels.EventPropAttrWithProp;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;

public class EventTagManager {
    /**
     * type stays 0 unless a type-4 attribute supplies it; 2 marks a numeric value for saveTags.
     */
    private class ChipInfo{
        int type;
        String label;

        ChipInfo(int type){
            this.type = type;
        }
    }

    private Context context;
    private Fragment fragment;
    private LayoutInflater inflater;
    private ChipGroup chipGroup;
    private int selectedCount;
    private int eventType;
    /**
     * Set by openTagDialog and cleared only when onTagPicked opens the value dialog.
     */
    private boolean awaitingResult;
    private ErrorReporter errorReporter;

    public EventTagManager(Context context, Fragment fragment, LayoutInflater inflater) {
        this.context = context;
        this.fragment = fragment;
        this.inflater = inflater;
        this.selectedCount = 0;
        errorReporter = new ErrorReporter(context);
        errorReporter.setClassName(176);
        errorReporter.setMethodName(0);
    }

    /**
     * With value text, the label is the tag_selected_view format filled with the type's name, the
     * value and the type-4 attribute's string (null if there is none); without text, it is just
     * the name. If getById returns null, the exception is reported and the returned info keeps
     * type 0 and a null label.
     */
    private ChipInfo loadChipInfo(int propId, String strValue){
        ChipInfo chipInfo = new ChipInfo(0);
        double currentStep = 1;
        try {
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            DailyEntry type = db.getPropertyTypeLinkDao().getById(propId);

            String strValue2 = null;
            PropertyTypeAttr propertyTypeAttr = null;
            currentStep = 2;
            if(AppUtils.hasText(strValue)){
                propertyTypeAttr = db.getAlarmDao().getAttr(propId, 4);
                currentStep = 3;
                if(propertyTypeAttr != null){
                    strValue2 = propertyTypeAttr.getValueStr();
                    chipInfo.type = propertyTypeAttr.getValueInt();
                }
                chipInfo.label = String.format(context.getResources().getString(R.string.tag_selected_view), type.getName(), strValue, strValue2);
            } else {
                currentStep = 4;
                chipInfo.label = type.getName();
            }

        } catch (Exception e) {
            errorReporter.reportError(3, currentStep, e);
        }
        return chipInfo;
    }

    /**
     * Does nothing when chipGroup or inflater is null. strView feeds the label and strValue is
     * stored as a tag only when it has text; a typeIdDB of 0 or below leaves the chip without an
     * icon.
     */
    private void addChip(int propId, String strValue, String strView, int typeIdDB){
        double currentStep = 1;
        try {
            if (chipGroup != null && inflater != null) {
                View layout = inflater.inflate(R.layout.item_tag_selected_on_event, null);
                Chip chip = layout.findViewById(R.id.item_chip_id);

                currentStep = 2;
                ChipInfo chipInfo = loadChipInfo(propId, strView);
                chip.setText(chipInfo.label);
                // These three tags are what saveTags reads back; tag_item_value is absent when
                // strValue has no text.
                chip.setTag(R.id.tag_item_id, propId);
                chip.setTag(R.id.tag_prop_type, chipInfo.type);
                if (AppUtils.hasText(strValue)) {
                    chip.setTag(R.id.tag_item_value, strValue);
                }
                currentStep = 2.1;
                if (typeIdDB > 0) {
                    int imageId = AppUtils.getEventIconId(context, typeIdDB);
                    chip.setChipIcon(AppCompatResources.getDrawable(context, imageId));
                }
                currentStep = 3;
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chipGroup.removeView(chip);
                    }
                });

                currentStep = 4;
                // saveTags iterates the group's direct children, so the tags must be readable from
                // the view added here.
                chipGroup.addView(layout);
            }
        } catch (Exception e) {
            errorReporter.reportError(190, currentStep, e);
        }

    }

    /**
     * Extra names come from resolveText. Request code 33 is shared with the value dialog in
     * onTagPicked, so both results return through the same fragment callback.
     */
    public void openTagDialog(){
        double currentStep = 1;
        try {
            Intent intent = new Intent(context, ActivityDialogs.class);
            String reqName = errorReporter.resolveText(2);
            String extraName = errorReporter.resolveText(29);
            String tabName = errorReporter.resolveText(24);

            currentStep = 2;
            intent.putExtra(reqName, 6);
            intent.putExtra(tabName, 4);
            intent.putExtra(extraName, eventType);

            currentStep = 3;
            awaitingResult = true;
            this.fragment.startActivityForResult(intent, 33);
        } catch (Exception e) {
            errorReporter.reportError(192, currentStep, e);
        }
    }

    /**
     * For type-2 values, strValue is the plain integer text that saveTags can parse, and strView
     * is AppUtils.formatNumber's output; other types use the stored string for both.
     */
    public void loadEventChips(int eventId){
        double currentStep = 1;
        try {
            List<Integer> eventIds = Collections.singletonList(eventId);
            EventDao dao = BabyLifeApp.getInstance().getDatabase().getPropertyTypeDao();
            List<EventPropAttrWithProp> eventPropTypes = dao.getByIds(eventIds);
            String strValue;
            String strView;
            currentStep = 2;
            for (EventPropAttrWithProp propType:eventPropTypes) {
                currentStep = 3;
                int propValueType = propType.getPropValueInt();
                currentStep = 3.1;
                strValue = propValueType == 2 ? String.valueOf(propType.getValueInt()) : propType.getValueStr();
                currentStep = 3.2;
                strView = propValueType == 2 ? AppUtils.formatNumber(propType.getValueInt()) : propType.getValueStr();
                currentStep = 4;
                addChip(propType.getPropId(), strValue, strView, propType.getIconId());
                currentStep = 4;
            }
        } catch (Exception e) {
            errorReporter.reportError(22, currentStep, e);
        }
    }

    public void onTagPicked(int propId, String strValue, int imgTypeId){
        double currentStep = 1;
        try {
            boolean update = true;
            String strView = strValue;

            // First result after openTagDialog: if the property has a type-4 attribute, the value
            // dialog opens instead of adding a chip. Its result arrives with awaitingResult false,
            // so strValue then becomes both the stored value and the label.
            if(awaitingResult){
                // Without a type-4 attribute, the chip is added with no value tag and a name-only
                // label.
                strView = null;
                currentStep = 2;
                AppDatabase db =  BabyLifeApp.getInstance().getDatabase();
                PropertyTypeAttrDao dao = db.getAlarmDao();
                PropertyTypeAttr propMeas = dao.getAttr(propId, 4);
                currentStep = 2.1;
                PropertyTypeAttr propType = dao.getAttr(propId, 3);
                int propTypeInt = 0;
                if(propType != null){
                    propTypeInt = propType.getValueInt();
                }
                if(propMeas != null){
                    update = false;
                    currentStep = 4;
                    Intent intent = new Intent(context, ActivityDialogs.class);
                    String reqName = errorReporter.resolveText(2);
                    String actionType = errorReporter.resolveText(47);
                    String propIdName = errorReporter.resolveText(160);
                    String propNamePut = errorReporter.resolveText(39);
                    String propMeasPut = errorReporter.resolveText(33);
                    String propTypePut = errorReporter.resolveText(255);
                    currentStep = 5;

                    intent.putExtra(reqName, 34);
                    intent.putExtra(propIdName, propId);
                    intent.putExtra(propNamePut, strValue);
                    intent.putExtra(propMeasPut, propMeas.getValueStr());
                    // The action is 2 only when the type-4 attribute's int is 2; any other int,
                    // including 0, gives 1.
                    intent.putExtra(actionType, propMeas.getValueInt() != 2 ? 1 : 2);
                    intent.putExtra(propTypePut, propTypeInt);
                    currentStep = 6;

                    awaitingResult = false;
                    this.fragment.startActivityForResult(intent, 33);
                }
            }
            currentStep = 7;
            if(update) {
                addChip(propId, strView, strView, imgTypeId);
            }
        } catch (Exception e) {
            errorReporter.reportError(191, currentStep, e);
        }
    }

    /**
     * All chips are parsed before any database write, so a bad tag aborts the save with nothing
     * written. For example, a numeric chip with value "abc" throws NumberFormatException in the
     * loop and is only reported. A null chipGroup also fails there, before any write.
     */
    public void saveTags(int eventId, boolean edit){
        double currentStep = 1;
        try{
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            currentStep = 2;

            List<EventPropAttr> typeTags = new ArrayList<>();
            for (int i = 0; i < chipGroup.getChildCount(); i++){
                currentStep = 3;
                View v = chipGroup.getChildAt(i);
                currentStep = 4;
                // Tags are stored as objects, so they are parsed back through toString; a missing
                // id becomes 0 and that chip is skipped.
                int propId = v.getTag(R.id.tag_item_id) != null ? Integer.parseInt(v.getTag(R.id.tag_item_id).toString()) : 0;
                String propMeas = v.getTag(R.id.tag_item_value) != null ? v.getTag(R.id.tag_item_value).toString() : null;
                int propType = v.getTag(R.id.tag_prop_type) != null ? Integer.parseInt(v.getTag(R.id.tag_prop_type).toString()) : 0;
                currentStep = 5;
                if(propId > 0){
                    EventPropAttr propAttr;
                    if(AppUtils.hasText(propMeas) && propType == 2){
                        currentStep = 6;
                        // Only type-2 chips with text become numeric rows, for example "12.5"
                        // becomes 12.5; all others keep the raw string, which may be null.
                        propAttr = new EventPropAttr(eventId, propId, Double.parseDouble(propMeas));
                    } else{
                        currentStep = 7;
                        propAttr = new EventPropAttr(eventId, propId, propMeas);
                    }
                    currentStep = 8;
                    typeTags.add(propAttr);
                }
            }
            currentStep = 9;
            // The archive step runs only when edit is false; with edit true, existing rows stay
            // and the new ones are inserted alongside them.
            if(!edit){
                db.getPropertyTypeDao().archiveById(eventId);
            }
            currentStep = 10;
            // With no valid chips, the insert is skipped, but the archive step above has already
            // run.
            if(!typeTags.isEmpty()) {
                db.getPropertyTypeDao().insertAll(typeTags);
            }
        } catch (Exception e){
            errorReporter.reportError(158, currentStep, e);
        }
    }

    public void setChipGroup(ChipGroup chipGroup) {
        this.chipGroup = chipGroup;
    }

    /**
     * The stored type is what openTagDialog sends; clearing is skipped until a group has been set.
     */
    public void resetForEvent(int eventType) {
        this.eventType = eventType;
        if (this.chipGroup != null){
            this.chipGroup.removeAllViews();
        }
    }
}
