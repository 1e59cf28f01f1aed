package com.syrerio.twg.log;

import java.text.MessageFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.LogRecord;

public class TWGAuditFormatter extends java.util.logging.Formatter {

	Date dat = new Date();
	private final static String format = "{0,date}, {0,time}";
	private MessageFormat formatter;

	private Object args[] = new Object[1];
	
	// Line separator string.  This is the value of the line.separator
	// property at the moment that this formatter was created.
	private String lineSeparator = System.getProperty("line.separator");

	public synchronized String format(LogRecord record) 
	{
		StringBuffer sb = new StringBuffer();

		/********* addDate ********/
		dat.setTime(record.getMillis());
		args[0] = dat;
		StringBuffer text = new StringBuffer();

		if (formatter == null) 
		{
			formatter = new MessageFormat(format);
		}
		formatter.format(args, text, null);
		//because csv file needs to be delimited on comma, get rid of comma chars from 
		//date so that they aren't treated as a field delimiter
		String textStr = text.toString().replace(',', ' ');
		sb.append(textStr);
		
		

		/*********** addLoggerName ************/
		sb.append(", ");
		String loggerName = record.getLoggerName();

		if (loggerName == null) 
		{
			sb.append("null");
		}
		else 
		{
			//only the last part of the logger name is used
			int lastPeriodIndex = loggerName.lastIndexOf('.');
			if (lastPeriodIndex != -1)
				loggerName = loggerName.substring(lastPeriodIndex + 1);
			
			loggerName = getTranslatedString(loggerName, record.getResourceBundle());
			sb.append(replaceCommas(loggerName));
		}


		/********** addSourceClassName *********/
		sb.append(", ");
		
		if(record.getSourceClassName() == null || record.getSourceClassName().equals("")){
			sb.append("");
		}else{

			sb.append(replaceCommas(getTranslatedString(record.getSourceClassName(), record.getResourceBundle())));
		}


		/********** addSourceMethodName **********/
		sb.append(", ");

		if(record.getSourceMethodName() == null || record.getSourceMethodName().equals("")){
			sb.append("");
		}else{

			sb.append(replaceCommas(getTranslatedString(record.getSourceMethodName(), record.getResourceBundle())));
		}

		
		/********** addMessage **********/
		sb.append(", ");
		String message = formatMessage(record);
		sb.append(message);
		
		sb.append(lineSeparator);
		
		return sb.toString();
	}
	
	private String getTranslatedString(String key, ResourceBundle resourceBundle){
		String msg = key;
		if (resourceBundle != null) {
			try {
				msg = resourceBundle.getString(key);
			} catch (MissingResourceException e) {
				// no translation found, do nothing
			}
		}
		return msg;
	}
	
	private static String replaceCommas(String str){

		if(str == null)
			return str;
		else
			return str.replace(',', ';');
		
		
	}

}
