package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.events.EventItem2;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.FastEventViewHolder;

/**
 * Adapter for quick-event tiles. Every row uses FastEventViewHolder.
 */
public class FastEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	Context context;
	private List<EventItem2> items;
	//класс отладки и отслеживания ошибок, что используется в классе
	private ErrorReporter crashLogger;

	// Переменные для обработки касания и длительного нажатия
	private View.OnLongClickListener longClickListener = null;
	private View.OnClickListener clickListener = null;

	// Флаг для отслеживания, был ли вызван longClickListener
	private boolean suppressClick = false;

	//Конструктор адаптера
	public FastEventAdapter(Context context, List<EventItem2> items) {

		this.context = context;
		this.items = items;
		//настраиваем для корректной обработки отладочных сообщений
		this.crashLogger = new ErrorReporter(context);
		this.crashLogger.setClassName(225);
		this.crashLogger.setMethodName(0);
	}

	///////////////////////
	///// Внешние методы
	/// ///////////////////

	//разработка собственного Listener'а на нажатие на элемент списка
	public void setOnItemClickListener(View.OnClickListener listener) {

		clickListener = listener;
	}

	//разработка собственного Listener'а на долгое нажатие на элемент списка
	public void setOnItemLongClickListener(View.OnLongClickListener listener) {

		this.longClickListener = listener;
	}

	//далее getItemCount() — позволяет системе понять, сколько «заталкивать» отрисованных событий.
	@Override
	public int getItemCount() {

		return items.size();
	}

	//////////////////////
	///// Внутренние методы
	/// //////////////////

	//заполнение определённого события списка нужными тэгами (названием и картинкой)
	private void bindFastEvent(FastEventViewHolder fast_event_holder, int position) {

		//устанавливаем для корректной обработки отладочных сообщений
		this.crashLogger.setMethodName(10);

		double error_code = 1;
		try {

			EventItem2 fast_event = items.get(position);

			error_code = 2.0;
			fast_event_holder.getText().setText(fast_event.getName());

			error_code = 3.0;
			int image_id = AppUtils.getEventIconId(context, fast_event.getIcon());
			fast_event_holder.getIcon().setImageResource(image_id);

			error_code = 4.0;
			// The event id travels on the block's tag so the external listeners can tell which
			// event was pressed.
			fast_event_holder.getBlock().setTag(R.id.tag_item_id, fast_event.getId());

			//для корректной работы нажатия на блок быстрого события устанавливаем собственный Listener, что обрабатывает нажатие на блок
			if (clickListener != null) {
				// Listeners are attached only if they were registered before the row was bound.
				// Rows bound earlier do not pick up a listener set later.
				fast_event_holder.getBlock().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Если suppressClick = false, обрабатываем клик
						if (!suppressClick) {
							clickListener.onClick(v);
						}
						// Сбрасываем флаг после обработки
						suppressClick = false;
					}
				});
			}

			error_code = 5.0;
			if (longClickListener != null) {
				// suppressClick is one flag shared by all rows. It is set on a long press and
				// cleared by the next click on any row.
				fast_event_holder.getBlock().setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Устанавливаем флаг, чтобы обработать только longClick
						suppressClick = true;
						// Returning false lets the framework still deliver a click when the finger
						// lifts. The flag set above swallows that click, so a long press never
						// also counts as a tap.
						longClickListener.onLongClick(v);
						// Возвращаем false, чтобы событие не забирало клик
						return false;
					}
				});
			}

		} catch (Exception e) {
			this.crashLogger.emailReport(error_code, e);
		}
	}

	//onCreateViewHolder() — создаёт View элемента списка через FastEventViewHolder
	@Override
	public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_fast_event, parent, false);
		return new FastEventViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
			int position) {
		// The cast holds because onCreateViewHolder only ever creates FastEventViewHolder.
		FastEventViewHolder eventHolder = (FastEventViewHolder) holder;
		bindFastEvent(eventHolder, position);
	}
}
