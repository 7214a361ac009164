/*
 * Lists add-on modules as cards showing a title, a description and an install status, and opens a
 * module's store page when its card is tapped. bindModule fills the ModuleViewHolder from a
 * TextState and tags the card with its position. The click handler, openModuleStore, reads the tag
 * back and maps the item's index into ModuleScanner.modulePackages to build a Google Play link. It
 * then starts a view intent and logs an analytics event.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.analytics.AnalyticsLogger;
import ru.NorneNia.BabyLife.App.events.TextState;
import ru.NorneNia.BabyLife.App.m.ModuleScanner;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.ModuleViewHolder;

public class ModuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TextState> items;
    private Context context;
    private ErrorReporter errorReporter;

    public ModuleListAdapter(Context context, List<TextState> items) {
        this.items = items;
        this.context = context;
        this.errorReporter = new ErrorReporter(context);
        this.errorReporter.setClassName(14);
        this.errorReporter.setMethodName(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_setting_modules, parent, false);
        return new ModuleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ModuleViewHolder viewHolder = (ModuleViewHolder) holder;
        bindModule(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void bindModule(ModuleViewHolder aViewHolder, int position) {
        errorReporter.setMethodName(10);
        double eLine = 1;
        try {
            TextState info = items.get(position);
            String title = info.getSubtitle();
            String description = info.getText();
            // The count field carries the install state. Values 1 and 2 each get their own
            // installed wording and share the installed color; any other value shows as not
            // installed.
            int isInstall = info.getCount();
            // The default color, replaced only when the state is 1 or 2.
            int colorId = R.color.color_module_no_installed;
            eLine = 2;
            aViewHolder.getTitle().setText(title);
            aViewHolder.getDescription().setText(description);
            // The position tag lets openModuleStore find this row's item, and it is rewritten
            // whenever a recycled card is rebound.
            aViewHolder.getCard().setTag(R.id.tag_value_position, position);
            eLine = 3;
            if((isInstall == 1) || (isInstall == 2)){
                String installed = (isInstall == 1) ? context.getString(R.string.module_list_installed) : context.getString(R.string.module_list_parent_installed);
                aViewHolder.getInstalled().setText(installed);
                colorId = R.color.color_module_installed;
            }
            else {
                aViewHolder.getInstalled().setText(context.getString(R.string.module_list_no_installed));
            }
            eLine = 4;
            aViewHolder.getInstalled().setTextColor(ContextCompat.getColor(context, colorId));
            eLine = 5;
            aViewHolder.getCard().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openModuleStore(view);
                }
            });
        }
        catch (Exception e){
            errorReporter.emailReport(eLine, e);
        }
    }
    private void openModuleStore(View view){
        errorReporter.setMethodName(11);
        double eLine = 1;
        try{
            // Without the tag, pos stays -1 and the click does nothing.
            int pos = -1;
            if(view.getTag(R.id.tag_value_position) != null){
                pos = Integer.valueOf(view.getTag(R.id.tag_value_position).toString());
            }
            eLine = 2;
            if(pos != -1) {
                TextState text = items.get(pos);
                // The item's index, not its list position, selects the package, so list order need
                // not match modulePackages order. An index outside the array throws and is
                // reported.
                int modulePosition = text.getIndex();
                eLine = 3;
                // Example: an index of 2 appends modulePackages[2] as the id parameter of the
                // store details URL.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + ModuleScanner.modulePackages[modulePosition]);
                eLine = 4;
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                eLine = 5;
                // If no app handles the view intent, startActivity throws. The catch reports it,
                // and no analytics event is logged.
                context.startActivity(intent);
                eLine = 6;
                // Logged only after the intent has started, with the module's title as the
                // item_name value.
                AnalyticsLogger.logEventWithValue(
                        context, "open_module", "item_name", text.getSubtitle());
            }
        }
        catch (Exception e){
            errorReporter.emailReport(eLine, e);
        }
    }
}
