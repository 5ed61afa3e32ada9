package com.valrator.lockscreen.locker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.lockscreen.LockScreenCallback;

import java.util.concurrent.TimeUnit;

public class MessageUtils {
	private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
	public static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
	public static final String[] CALL_LOG_PROJECTION=new String[] {
		Calls._ID,
		Calls.DATE,
		Calls.NUMBER
	};
	public static final String SMS_PROJECTION[] = new String[]{
			"_id", // 0
			"date", // 1
			"person", // 2
			"address", // 3
			"body" // 4
	};
	public static LockScreenCallback getMissedCallNotification(Context context){
		Cursor missedCursor=null;
		String where=String.format("%s IS NOT NULL AND %s = 0 AND %s > ?",Calls.IS_READ,Calls.IS_READ,Calls.DATE);
		String[] args=new String[] { Long.toString(System.currentTimeMillis() - ONE_DAY_MILLIS) };
		LockScreenCallback mLockScreenMessage=null;
		try{
			missedCursor=context.getContentResolver().query(Calls.CONTENT_URI,CALL_LOG_PROJECTION,where,args,"date DESC");
			if(null!=missedCursor&&missedCursor.getCount()>0){
				missedCursor.moveToFirst();
				String numberStr=missedCursor.getString(2);
				if(!TextUtils.isEmpty(numberStr)){
					long time=missedCursor.getLong(1);
					String id=missedCursor.getString(0);
					mLockScreenMessage=new LockScreenCallback();
					mLockScreenMessage.title=getContactNameByNumber(context,numberStr,context.getResources().getString(R.string.message_phone));
					mLockScreenMessage.content=numberStr;
					mLockScreenMessage.setTime(time);
					mLockScreenMessage.packageName="com.android.phone";
					mLockScreenMessage.setKey(mLockScreenMessage.packageName+id);
				}
			}
		}catch(Exception e){
		}finally{
			if(null!=missedCursor)
				missedCursor.close();
		}
		return mLockScreenMessage;
	}
	public static LockScreenCallback getLatestSmsNotification(Context context){
		Cursor cursor=null;
		String where=String.format("%s = 1 AND %s = 0 AND %s > ?","type","read","date");
		String[] args=new String[] { Long.toString(System.currentTimeMillis() -ONE_DAY_MILLIS) };
		LockScreenCallback mLockScreenMessage=null;
		try{
			cursor=context.getContentResolver().query(SMS_INBOX_URI,SMS_PROJECTION,where,args,"date DESC");
			if(null!=cursor&&cursor.getCount()>0){
				cursor.moveToFirst();
				String address=cursor.getString(4);
				if(!TextUtils.isEmpty(address)){
					mLockScreenMessage=new LockScreenCallback();
					String id=cursor.getString(0);
					long time=cursor.getLong(1);
					String person=cursor.getString(2);
					String phoneNumber=cursor.getString(3);
					if(!TextUtils.isEmpty(person)&&!person.equals("0")){
						mLockScreenMessage.title=person;
					}else{
						mLockScreenMessage.title=getContactNameByNumber(context,phoneNumber,phoneNumber);
					}
					if(TextUtils.isEmpty(mLockScreenMessage.title)){
						mLockScreenMessage.title=context.getResources().getString(R.string.message_sms);
					}
					mLockScreenMessage.content=address;
					mLockScreenMessage.setTime(time);
					mLockScreenMessage.packageName="com.android.mms";
					mLockScreenMessage.setKey(mLockScreenMessage.packageName+id);
				}
			}
		} catch(Exception e){

		}finally{
			if(null!=cursor)
				cursor.close();
		}
		return mLockScreenMessage;
	}
	public static String getContactNameByNumber(Context context,String number,String defaultName){
		Cursor phoneCursor=null;
		String[] phoneNumbers=new String[] {"data1"};
		String[] phoneName=new String[] {"_id", "display_name"};
		try
		{
			phoneCursor=context.getContentResolver().query(Contacts.CONTENT_URI,phoneName,null,null,null);
			while(phoneCursor.moveToNext()){
				String id=phoneCursor.getString(0);
				String name=phoneCursor.getString(1);
				Cursor numberCursor=context.getContentResolver().query(Phone.CONTENT_URI,phoneNumbers,"contact_id="+id,null,null);
				if(numberCursor.getCount()==0){
					numberCursor.close();
					continue;
				}
				numberCursor.moveToFirst();
				String contactNumber=numberCursor.getString(0);
				if(!TextUtils.isEmpty(contactNumber)){
					contactNumber=contactNumber.replace(" ", "");
					contactNumber=contactNumber.replace("-", "");
					if(contactNumber.contains(number)){
						defaultName=name;
						break;
					}
				}
				numberCursor.close();
			}
		}catch(Exception e){
		}finally{
			if(null!=phoneCursor){
				phoneCursor.close();
			}
		}
		return defaultName;
	}
}
