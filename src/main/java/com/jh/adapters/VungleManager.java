/*
 * Holds Vungle SDK initialisation for both Vungle adapters. getInstance starts initialisation with
 * the application context whenever the SDK is not initialised. isInit reads the SDK state at the
 * moment it is called.
 */
package com.jh.adapters;

import com.jh.utils.DAULogger;
import com.common.common.UserApp;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;

public class VungleManager {
	
	private static final String TAG = "VungleManager ";
	private static VungleManager instance;
	
	private VungleManager(String appId){
		if(!Vungle.isInitialized()){
			try{
				Vungle.init(appId, UserApp.curApp().getApplicationContext(), new InitCallback()
				{
					@Override
					public void onSuccess()
					{
						log( "onSuccess");
					}
			
					@Override
					public void onError(Throwable throwable)
					{
						log( "onError:"+throwable.getLocalizedMessage());
					}
			
					@Override
					public void onAutoCacheAdAvailable(String placementId)
					{
						log( "onAutoCacheAdAvailable:"+placementId);
					}
				});

			}catch(Exception e){
				// Init failures are only logged, and isInit then stays false.
				log(e.getLocalizedMessage());
			}
		}
		
	}
	
	public static VungleManager getInstance(String appId){
		// The instance is rebuilt while the SDK is uninitialised, so each request made before then
		// retries init.
		if(instance == null || !Vungle.isInitialized()){	
			instance = new VungleManager(appId);
		}
		return instance;
	}
	
	public boolean isInit(){
		return Vungle.isInitialized();
	}

	private static void log(String text){
		DAULogger.LogDByDebug(TAG + text);
	}
}
