package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.l.ItemTypeProvider;
import ru.NorneNia.BabyLife.App.serverdto.DtoNotification;
import ru.NorneNia.BabyLife.App.serverdto.DtoNotificationTitle;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.BitmapLoadTask;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.NotificationTitleViewHolder;
import ru.NorneNia.BabyLife.App.viewholder.NotificationViewHolder;

//NotificationAdapter — адаптер для вывода уведомлений форума и их заголовков
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Holds both DtoNotification and DtoNotificationTitle. Item type 2 means a notification and
	 * anything else a title. The casts in the bind methods depend on this.
	 */
	private List<ItemTypeProvider> items;
	private Context context;

	//класс отладки и отслеживания ошибок, что используется в классе
	private ErrorReporter crashLogger;

	// Listener для обработки касания
	private View.OnClickListener clickListener = null;

	//Конструктор адаптера
	public NotificationAdapter(Context context, List<ItemTypeProvider> items) {

		this.context = context;
		this.items = items;

		//настраиваем для корректной обработки отладочных сообщений
		this.crashLogger = new ErrorReporter(context);
		this.crashLogger.setClassName(214);
		this.crashLogger.setMethodName(0);
	}

	//getItemCount() — позволяет системе понять, сколько «заталкивать» отрисованных постов.
	@Override
	public int getItemCount() {
		
		return items.size();
	}

	//getItemViewType() — определяет тип текущего View через общий NotificationViewHolder или NotificationTitleViewHolder
	@Override
	public int getItemViewType(int position) {

		return items.get(position).getItemType();
	}

	/////////////////////
	///// Внешние методы
	/// ///////////////////

	//разработка собственного Listener'а на нажатие на элемент списка
	public void setOnItemClickListener(View.OnClickListener listener) {

		clickListener = listener;
	}

	//установка данных с сервера в список всех сообщений о действиях
	public void setItems(List<ItemTypeProvider> notifications) {

		// Replaces the list without notifying the adapter, so the caller must refresh the view.
		this.items = notifications;
	}

	//выгрузка списка данных
	public List<ItemTypeProvider> getItems() {

		return items;
	}


	//////////////////////
	///// Внутренние методы
	/// //////////////////

	//заполнение уведомлений списка нужными тэгами, заимствуя их из DtoNotification
	private void bindNotification(final NotificationViewHolder holder, int position) {

		double error_code = 1;
		try {

			final DtoNotification item = (DtoNotification) items.get(position);

			//заменяем все нужные данные в списке уведомлений
			error_code = 2;
			holder.getUserName().setText(item.getUserName());
			holder.getDate().setText(AppUtils.formatDate("dd.MM.yyyy HH:mm", item.getCreateDate()));
			holder.getText().setText(AppUtils.fromHtmlText(item.getNotificationText()));

			error_code = 4;
			//асинхронная загрузка изображения аватарки
			final Object loadToken = new Object();
			holder.getUserIcon().setTag(R.id.tag_item_id, loadToken);
			holder.getUserIcon().setImageResource(R.drawable.avatar_null);
			new BitmapLoadTask(context, new BitmapLoadTask.OnBitmapLoadedListener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					if (holder.getUserIcon().getTag(R.id.tag_item_id) != loadToken) {
						return;
					}
					//устанавливаем загруженное изображение в качестве изображения ImageView
					if (bitmap != null) {
						holder.getUserIcon().setImageBitmap(bitmap);
					} else {

						holder.getUserIcon().setImageResource(R.drawable.avatar_null);
					}
				}
			}).execute(item.getUserPhoto());

			error_code = 5;
			Integer icon_id = null;
			// Type 1 shows the like icon, 2 the reply icon and 3 the comments icon. Any other type
			// hides the icon.
			if (item.getType() == 1) {

				icon_id = R.drawable.forum_user_like;
			} else if (item.getType() == 2) {

				icon_id = R.drawable.forum_comment_reply;
			} else if (item.getType() == 3) {

				icon_id = R.drawable.forum_comments;
			}
			if (icon_id == null) {

				holder.getIcon().setVisibility(View.GONE);
			} else {

				holder.getIcon().setImageResource(icon_id);
				// Visibility is set back explicitly because a recycled holder may have hidden the
				// icon for an earlier item.
				holder.getIcon().setVisibility(View.VISIBLE);
			}

			error_code = 6;
			//для корректной работы нажатия на блок поста устанавливаем собственный Listener, что обрабатывает нажатие на блок
			holder.getItem().setTag(R.id.tag_item_id, item.getTopicId());
			holder.getItem().setTag(R.id.tag_item_value, item.getTopicName());
			holder.getItem().setTag(R.id.tag_item_description, item.getTopicDescription());
			holder.getItem().setTag(R.id.tag_item_comment_enable, item.isComments());
			holder.getItem().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			});

		} catch (Exception e) {

			// The method id is passed directly here instead of through setMethodName.
			this.crashLogger.reportError(10, error_code, e);
		}
	}

	//заполнение заголовка для уведомления в списке нужными тэгами, заимствуя их из DtoNotificationTitle
	private void bindNotificationTitle(final NotificationTitleViewHolder holder, int position) {

		double error_code = 10;
		try {

			DtoNotificationTitle itemTitle = (DtoNotificationTitle) items.get(position);

			error_code = 11;
			// Uppercased with the default locale. A null title throws and is reported with code
			// 11.
			holder.getTitle().setText(itemTitle.getTitle().toUpperCase());

		} catch (Exception e) {

			this.crashLogger.reportError(10, error_code, e);
		}
	}

	//onBindViewHolder() — "привязывает" нужные данные из items к имеющимся View
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		
		// Must use the same rule as onCreateViewHolder: 2 is a notification and every other type a
		// title.
		if (getItemViewType(position) == 2) {
			bindNotification((NotificationViewHolder) holder, position);
		} else {
			bindNotificationTitle((NotificationTitleViewHolder) holder, position);
		}
	}

	//onCreateViewHolder() — создаёт View через NotificationViewHolder или NotificationTitleViewHolder
	@Override
	public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		if (viewType == 2) {
			return new NotificationViewHolder(inflater.inflate(R.layout.item_forum_notification, parent, false));
		} else {
			return new NotificationTitleViewHolder(inflater.inflate(R.layout.item_forum_notification_title, parent, false));
		}
	}
}
