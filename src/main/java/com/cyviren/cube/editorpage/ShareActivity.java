/*
 * Activity with no behaviour beyond the default creation steps.
 */
package com.cyviren.cube.editorpage;

import android.app.Activity;
import android.os.Bundle;

public class ShareActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        
        super.onCreate(savedInstanceState);
	   
    }

	
}
