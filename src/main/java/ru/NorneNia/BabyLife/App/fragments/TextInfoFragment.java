/*
 * Shows a title, an HTML text and an optional animated picture, all passed in the host activity's
 * intent extras, with a button that closes that activity. Binding happens once in onCreateView,
 * and errors are caught and reported instead of thrown.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

@SuppressWarnings("FieldCanBeLocal")
public class TextInfoFragment extends Fragment {
  private Activity activity;
  private Context context;
  private ErrorReporter tracer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_text_info, null);
    context = rootView.getContext();
    // The arguments come from the activity's intent, so the view's context has to be the Activity
    // itself.
    activity = (Activity) context;

    tracer = new ErrorReporter(context);
    tracer.setClassName(74);
    tracer.setMethodName(0);

    bindTextInfo(rootView);
    return rootView;
  } //onCreateView

  private void bindTextInfo(View rootView) {
    double stageNum = 1;
    try {
      TextView tvTitle = rootView.findViewById(R.id.text_info_title_id);
      TextView tvText = rootView.findViewById(R.id.text_info_value_id);
      final Button btn = rootView.findViewById(R.id.card_button_close);
      stageNum = 2;

      final String ARG_TITLE = tracer.resolveText(39);
      final String ARG_VALUE = tracer.resolveText(33);
      final String ARG_ICON_ID = tracer.resolveText(29);
      final String ARG_JUSTIFY = tracer.resolveText(47);

      String title = "", text = "";
      int iconId = 0, justify = 0;
      // With no extras, title and text stay empty and both ints stay 0, which leaves the text
      // views unset and shows no icon.
      Bundle args = activity.getIntent().getExtras();
      if (args != null) {
        title = args.getString(ARG_TITLE);
        text = args.getString(ARG_VALUE);
        iconId = args.getInt(ARG_ICON_ID, 0);
        justify = args.getInt(ARG_JUSTIFY, 0);
      }

      stageNum = 3;
      if (AppUtils.hasText(title)) {
        tvTitle.setText(title);
      }

      stageNum = 4;
      if (AppUtils.hasText(text)) {
        tvText.setText(AppUtils.fromHtmlText(text));

        // Only a justify value of 1 changes the alignment, to left; any other value keeps the
        // layout's gravity.
        if (justify == 1) tvText.setGravity(Gravity.LEFT);
      }

      stageNum = 5;
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Closes the whole host activity, not only this fragment.
          TextInfoFragment.this.activity.finish();
        }
      });

      stageNum = 7;
      // An id of 0 or less skips showIcon, so the icon keeps the visibility set in the layout.
      if (iconId > 0) showIcon(rootView, iconId);
    } catch (Exception e) {
      tracer.reportError(1, stageNum, e);
    }
  }

  private void showIcon(View rootView, int iconId) { // показать анимированную картинку
    double stageNum = 1;
    try {
      final ImageView imgHelp = rootView.findViewById(R.id.text_info_icon_help_id);
      if (iconId > 0) {
          stageNum = 2;
          imgHelp.setBackgroundResource(iconId);
          stageNum = 3;
          // The resource must be an animation-list drawable; any other kind makes this cast throw,
          // which is caught and reported.
          final AnimationDrawable anim = (AnimationDrawable) imgHelp.getBackground();
          stageNum = 4;
          imgHelp.setBackground(anim);
          imgHelp.setVisibility(View.VISIBLE);
          // Passing restart as true resets the animation to its first frame before start plays it.
          anim.setVisible(true, true);
          anim.start();
      } else imgHelp.setVisibility(View.GONE);
    } catch (Exception e) {
      tracer.reportError(180, stageNum, e);
    }
  }

}
