/*
 * Quiz screen that adds nothing to the library's Quiz_Type_B; both overrides only call the base
 * methods.
 */
package school.app.star;

import android.os.Bundle;

import my.card.lib.lite.Quiz_Type_B;

public class Quiz extends Quiz_Type_B
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void Init()
	{
		super.Init();
	}
}
