package kr.co.almevex.sponge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	Context mContext;
	LCCommon LC = new LCCommon();
	
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    //firebase 푸쉬키값을 가져오는 함수
    public void getToken(boolean un_register) 
    {
    	if(un_register)
    	{
	    	// 토큰 전송은 네트워크 작업이므로 별도 스레드에서 처리
	    	FirebaseMessaging.getInstance().getToken().addOnCompleteListener(Executors.newSingleThreadExecutor(), task -> {
			if (!task.isSuccessful()) {
				sendTokenToServer("fail");
	            return;
	        }
	        	sendTokenToServer(task.getResult()); //패이어베이스토큰값을 등록함.
	        });
    	}
    	else
    	{
    		new Thread(() -> sendTokenToServer("")).start(); //빈 메세지값 전송.(패이어베이스토큰값 등록해지용)
    	}
       
    }

    // 메세지전송 HTTP함수
    public void sendTokenToServer(String token)
    {
    	mContext = AlmevexGlobal.getAppContext();
    	String urlString = ((AlmevexGlobal)mContext).GLOBAL_CLICKER_URL+"/PushService";
    	urlString += "?pushid="+token;
    	urlString += "&"+"userid="+LC.GetContextUserRead(mContext, "userid");
    	urlString += "&"+"phonename=android";
    	// HTTP Open
        try
        {
        	URL url_update = new URL(urlString);
    		HttpURLConnection conn_update;
    		conn_update = (HttpURLConnection)url_update.openConnection();
    		
    		conn_update.setRequestMethod("GET");
    		conn_update.setConnectTimeout(5000);
    		conn_update.setReadTimeout(5000);
    		
    		if(conn_update.getResponseCode()==200 )
    		{
    			BufferedReader bufreader_update = new BufferedReader(new InputStreamReader(conn_update.getInputStream()));
        		String str_update;
        		while ((str_update = bufreader_update.readLine()) != null)
        		{
        			
        		}
        		bufreader_update.close();
    		}
			conn_update.disconnect();
						
        } catch (Exception e) {
        	
        	final String LocalError = e.getMessage();
        }
		
	}
    
 // FCM 메세지가 들어왔을떄.
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    	try{
	    	String notification_title = "";
	    	String notification_body = "";
	
	    	//메시지를 받았을때. true
	    	if(remoteMessage.getNotification() != null)
	    	{
		    	notification_title = remoteMessage.getNotification().getTitle();
		    	notification_body = remoteMessage.getNotification().getBody();
	    	}
	    	//메시지를 받았을때. false
	    	else
	    	{
	    		Map<String, String> title = remoteMessage.getData();
	    		notification_title = title.get("title");
	    		
	    		Map<String, String> body = remoteMessage.getData();
	    		notification_body = body.get("body");
	    	}
	    	
	    	//메세지를 받았을때 푸쉬와같은 UI로 보여주는 Notification함수 실행
	    	sendNotification(notification_title,notification_body); 
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    }
    	
    private void sendNotification(String titleMsg, String contentMsg) 
    {
    	//푸시메세지를 확인함.(초기부터 ClickerMain Activity를 실행)
        Intent intent = new Intent(this, ClickerMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        
        //종료상태에서도 FCM 서비스를 보여주기위한 작업.
        //액티비티가 실행된 상태라면 지정한 Activity로 인텐트전송, 실행상태가 아니라면 지정한 Activity 실행
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
        		PendingIntent.FLAG_IMMUTABLE);

        //푸쉬 이미지에대한 Drawable 리소스 Id값
        int resourceImage = R.mipmap.clicker_icon;

        //푸쉬 이미지의 부가적인 설명텍스트
        String textTitle = titleMsg;
        //푸시시 나오느내용
        String textContent =  contentMsg;
        
        //Notification manager객체 생성
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        

        String channelId = "channel-01";
        String description = "도서관 알림메시지";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
 
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {       
        	NotificationChannel mChannel = NotificationApi.createChannel(channelId, description, importance);// 통지 매니저에 채널을 생성합니다.
        	notificationManager.createNotificationChannel(mChannel);
        	
        }
        Notification notification;
        //notification 빌드 객체 생성  
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
        	Notification.Builder builder = NotificationApi.createBuilder(this, channelId);// 채널 id로 빌더 생성

	        notification = builder.setContentTitle(textTitle)	        					//푸시 제목
	                .setContentText(textContent)										//푸시 내용
	                .setAutoCancel(true)												//선택시 자동 삭제  
	                .setSmallIcon(resourceImage)										//푸쉬 이미지 지정
	                .setContentIntent(pendingIntent)									//푸시 선택시 이벤트 지정 
	                .build();
	        
	        notificationManager.notify(0, // ID of notification 
	                notification); 		        
        }
        else
        {
        	Notification.Builder builder = new Notification.Builder(this);

	        notification = builder
	                .setContentTitle(textTitle)	        //푸시 제목
	                .setContentText(textContent)		//푸시 내용
	                .setAutoCancel(true)				//선택시 자동 삭제  
	                .setSmallIcon(resourceImage)		//푸쉬 이미지 지정
	                .setContentIntent(pendingIntent)	//푸시 선택시 이벤트 지정
	                .build();		
	        
	        notificationManager.notify(0, 			// ID of notification 
	                notification); 		
        }
        
        
    }
}
