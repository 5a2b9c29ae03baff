/*
 * Sets up the app's main screen on the library Main activity with this app's card data and display
 * settings, and sends card, collection and quiz launches to this app's own activity classes.
 */
package school.app.star;

import android.content.Intent;
import android.os.Bundle;

import my.card.lib.common.VM_Card2;
import my.card.lib.lite.Main;

public class Main_A extends Main
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void Init()
	{
		HasProVersion = false;
		// The pro flag and card data array are set before super.Init(); the mode-dialog, unlock
		// and card-mode settings are set after it.
		gv.Cards_Data_Array_ResId = R.array.cards_data_c23;
		
		super.Init();
		
		isShowModeDialog = true;							//是否要显示顯示模式对话框
		mVM_Mode_SelectMode = my.card.lib.activity.Main.VM_Mode_SelectMode.NormalModeTop;
		gv.objAppData.needGetAllCardsToUnLockPen = false;
		gv.vm_card.card_mode = VM_Card2.CardMode.Normal;				//卡片模式
	}
	
	@Override
	public void StartActivity_Card(Intent intent)
	{
		intent.setClass(this, Card_B.class);
		startActivity(intent);
	}
	
	@Override
	public void StartActivity_Collection(Intent intent)
	{
		intent.setClass(this, Coll_A1.class);
		startActivity(intent);
	}
	
	@Override
	public void StartActivity_Quiz(Intent intent)
	{
		intent.setClass(this, Quiz.class);
		startActivity(intent);
		
	}
}
