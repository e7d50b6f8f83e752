package com.elsatro.bpmmsg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {

	private ListView listView = null;
	private List<clsMessage> data = null;
	private String strMessage = "",strTitle="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
		listView = (ListView) findViewById(R.id.listView1);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			// finish() does not return, so onCreate goes on with strMessage as "". That splits to
			// one empty entry, which gives an empty title and no rows.
			finish();
		} else {
			strMessage = extras.getString("Message");
		}

		// The adapter reads the outer data field, so data must be filled before the adapter is
		// attached.
		data = getData();
		MyAdapter adapter = new MyAdapter(TestActivity.this);
		listView.setAdapter(adapter);

	}

	/**
	 * Entries are separated by ";;" and fields by ":;:". The first entry is only the title. Every
	 * later entry needs at least three fields or indexing throws. For example, "T;;Hi:;:3:;:u"
	 * gives the title "T" and one row with message "Hi", count "3" and url "u".
	 */
	public List<clsMessage> getData() {
		List<clsMessage> data = new ArrayList<clsMessage>();
		String[] strShow = strMessage.split(";;");

		for (int i = 0; i < strShow.length; i++) {
			String[] info = strShow[i].split(":;:");
			if (i == 0)
				strTitle = info[0];
			else {
				clsMessage message = new clsMessage();
				message.strMessage = info[0];
				message.strCount = info[1];
				// The url is stored, but the list row shows only the message and the count.
				message.strUrl = info[2];
				data.add(message);
			}

		}

		return data;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// How many items are in the data set represented by this Adapter.
			// 在此适配器中所代表的数据集中的条目数
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Get the data item associated with the specified position in the
			// data set.
			// 获取数据集中与指定索引对应的数据项
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Get the row id associated with the specified position in the list.
			// 获取在列表中与指定索引对应的行id
			return 0;
		}

		// Get a View that displays the data at the specified position in the
		// data set.
		// You can either create a View manually or inflate it from an XML
		// layout file.
		// 获取一个在数据集中指定索引的视图来显示数据
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
			// inflated row.
			ViewHolder holder = null;
			// 如果缓存convertView为空，则需要创建View
			if (convertView == null) {
				holder = new ViewHolder();
				// 根据自定义的Item布局加载布局
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder.message = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.count = (TextView) convertView.findViewById(R.id.textView2);
				// 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// 设置消息
			holder.message.setText(data.get(position).strMessage);
			// 设置数量
			holder.count.setText(data.get(position).strCount);
			
			return convertView;
		}
	}

	/**
	 * 存放控件
	 */
	static class ViewHolder {
		public TextView message;
		public TextView count;
	}

}
