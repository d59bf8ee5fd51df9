/*
 * Converts chat messages between Message objects and an XML string whose root is a msg element,
 * and builds short display text from messages and timestamps. parserMessage walks the whole
 * document with one pull parser; when it meets a body element it passes that same parser to a
 * type-specific helper, which reads the attributes and consumes events up to the element's end tag
 * before handing control back. toXml goes the other way, choosing the body element by the
 * MsgBody's runtime type and writing an attribute only when its value is set. With isforSend true,
 * toXml leaves out the attributes that only the local copy carries: _notification, localPath,
 * hasListen and imgLocalPath. The remaining methods read an entity kind and numeric id from a URL,
 * pick a one-line summary for a conversation list, format relative and per-message times, and
 * unescape an escaped link element inside a string.
 */
package com.solnovio.financing.im.util;

import android.text.TextUtils;
import android.util.Xml;

import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.Message;
import com.solnovio.financing.im.model.message.msgbody.ClassRequestMsgBody;
import com.solnovio.financing.im.model.message.msgbody.ELinkMsgBody;
import com.solnovio.financing.im.model.message.msgbody.FLinkMsgBody;
import com.solnovio.financing.im.model.message.msgbody.ImageMsgBody;
import com.solnovio.financing.im.model.message.msgbody.LinkMsgBody;
import com.solnovio.financing.model.message.MsgBody;
import com.solnovio.financing.im.model.message.msgbody.MsgBodySystemNotification;
import com.solnovio.financing.im.model.message.msgbody.RequestHelloMsgBody;
import com.solnovio.financing.im.model.message.msgbody.RequestIntroMsgBody;
import com.solnovio.financing.im.model.message.msgbody.RequestMsgBody;
import com.solnovio.financing.im.model.message.msgbody.RequestPlanApplyMsgBody;
import com.solnovio.financing.im.model.message.msgbody.RequestReferMsgBody;
import com.solnovio.financing.im.model.message.msgbody.RequestShareMsgBody;
import com.solnovio.financing.im.model.message.msgbody.TextMsgBody;
import com.solnovio.financing.im.model.message.msgbody.VoiceMsgBody;
import com.solnovio.financing.model.Const;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class MessageUtils {
	
	/**
	 * Day key such as "yyyyMMdd", used by getChatMessageTime to tell whether two instants fall on
	 * the same calendar day by comparing the formatted strings. The instance is static, so every
	 * call shares it.
	 */
	private static final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd"); 
	
	/**
	 * Returns the Message built from the msg root, or null if no msg start tag was read. Any
	 * exception is caught and printed, and whatever had been filled in up to that point is
	 * returned. Body elements are matched against message.contentType, so the msg start tag has to
	 * come before its body element.
	 */
	public static Message parserMessage(String strBody){
	  Message message = null; 
	  XmlPullParser xmlParser = Xml.newPullParser();
        try {

        	  // The string is turned into bytes with the platform default charset, but the parser
        	  // is told the input is UTF-8.
        	  xmlParser.setInput( new ByteArrayInputStream(strBody.getBytes()) , "UTF-8");
            int tEvent = xmlParser.getEventType();
            
            while (tEvent != XmlPullParser.END_DOCUMENT)
            {
                switch (tEvent)
                {
                    case XmlPullParser.START_DOCUMENT:
                    	
                        break;
                    case XmlPullParser.START_TAG:
                        // The root carries the addressing fields and the contentType that the
                        // branches below use to pick a body class.
                        if (xmlParser.getName().equals("msg"))
                        {
                        	message = new Message();
                            message.to = xmlParser.getAttributeValue(null, "to");
                            message.creator = xmlParser.getAttributeValue(null, "creator");
                            message.uuid = xmlParser.getAttributeValue(null, "uuid");
                            String contentType = xmlParser.getAttributeValue(null, "contentType");
                            message.contentType = contentType;
                            // A text message keeps its content as the msg element's own text
                            // rather than in a child element.
                            if(contentType != null && contentType.length() >= 0 ){
                            	if("text".equals(contentType)){//文本
                            		// Moves onto the event right after the msg start tag and takes
                            		// its text as the content. For an empty msg element that event
                            		// is the end tag, so content is null. The outer loop's next()
                            		// then steps past that event.
                            		xmlParser.next();
                            		TextMsgBody textMessage = new TextMsgBody();
                            		textMessage.content = xmlParser.getText();
                            		message.setMsgBody(textMessage);
                            	
                            	}
                            	
                            }
                            
                        }else if(xmlParser.getName().equals("voicemsg")){
                        	// Voice and image bodies are picked by tag name alone, without
                        	// checking contentType.
                        	VoiceMsgBody msgBody = new VoiceMsgBody();
                        	parseVoiceMsgBody(msgBody, xmlParser);
                        	message.setMsgBody(msgBody);
                        }else if(xmlParser.getName().equals("img")){
                        	ImageMsgBody msgBody = new ImageMsgBody();
                        	parseImageMsgBody(msgBody, xmlParser);
                        	message.setMsgBody(msgBody);
                        }else if(xmlParser.getName().equals("request")){
                        	// A request element can map to five body types. intro, hello and
                        	// planApply use the shorter request parser. refer and share use
                        	// parseClassEntityMsgBody, which also reads thumb, subtitle, subdesc
                        	// and url. Any other request contentType leaves the body unset.
                        	if("request/intro".equals( message.contentType)){
                        		RequestIntroMsgBody msgBody = new RequestIntroMsgBody();
                             	parseRequestMsgBody(msgBody, xmlParser);
                             	message.setMsgBody(msgBody);
                        	}else if("request/hello".equals( message.contentType)){
                        		RequestHelloMsgBody msgBody = new RequestHelloMsgBody();
                             	parseRequestMsgBody(msgBody, xmlParser);
                             	message.setMsgBody(msgBody);
                        	}else if("request/planApply".equals(message.contentType)){
                        		RequestPlanApplyMsgBody msgBody = new RequestPlanApplyMsgBody();
                             	parseRequestMsgBody(msgBody, xmlParser);
                             	message.setMsgBody(msgBody);
                        	}else if("request/refer".equals(message.contentType)){
                        		RequestReferMsgBody msgBody = new RequestReferMsgBody();
                             	parseClassEntityMsgBody(msgBody, xmlParser);
                             	message.setMsgBody(msgBody);
                        	}else if("request/share".equals(message.contentType)){
                        		RequestShareMsgBody msgBody = new RequestShareMsgBody();
                             	parseClassEntityMsgBody(msgBody, xmlParser);
                             	message.setMsgBody(msgBody);
                        	}
                        	
                        }else if(xmlParser.getName().equals("link")){
                        	 // elink, link and flink all use a link element, so the body class
                        	 // comes only from contentType. Each has its own parser because the
                        	 // attribute sets differ.
                        	 if("elink".equals( message.contentType)){
                        		 ELinkMsgBody msgBody = new ELinkMsgBody();
                        		 parseElinkMsgBody(msgBody, xmlParser);
                        		 message.setMsgBody(msgBody);
                        		 
                        	 }else if("link".equals( message.contentType)){
                        		 LinkMsgBody msgBody = new LinkMsgBody();
                        		 parseLinkMsgBody(msgBody, xmlParser);
                        		 message.setMsgBody(msgBody);
                        	 }else if("flink".equals( message.contentType)){
                        		 FLinkMsgBody msgBody = new FLinkMsgBody();
                        		 parseFlinkMsgBody(msgBody, xmlParser);
                        		 message.setMsgBody(msgBody);
                        	 }
                        	
                        }else if(xmlParser.getName().equals("notification")){
                        	// Only the notification/system content type produces a body. A
                        	// notification element with another contentType is skipped.
                        	if("notification/system".equals( message.contentType)){
                        		MsgBodySystemNotification msgBody = new MsgBodySystemNotification();
                        		parseSystemNotificationMsgBody(msgBody, xmlParser);
                        		message.setMsgBody(msgBody);
                        	}
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String name = xmlParser.getName();
                        if(name.equals("msg")){
                        }
                        break;
                }
                // Once a helper returns, the parser sits on the body's end tag, so this next()
                // resumes the outer walk just after that element.
                tEvent = xmlParser.next();
            }

        } catch (Exception e) {
            // The exception is only printed, and the partly filled message, or null, is returned
            // below.
            e.printStackTrace();
        }
        // For an input such as a msg element with contentType "text" and content "hi", this
        // returns a Message whose body is a TextMsgBody holding "hi".
        return message;
	}
    
    
    /**
     * Copies the shared _notification attribute, which every body element may carry. If the
     * attribute is missing, the field is set to null.
     */
    private static void parseMsgBodyAttribute(MsgBody msgBody, XmlPullParser xmlParser){
    	msgBody._notification = xmlParser.getAttributeValue(null, "_notification");
    }

	/**
	 * Entered with the parser on the link start tag. The helper reads attributes there and
	 * advances until the link end tag, where it returns without moving the parser past it. It also
	 * stops at the end of the document. An exception ends the walk early, so any fields not yet
	 * read stay as they were.
	 */
	private static void parseLinkMsgBody(LinkMsgBody msgBody, XmlPullParser xmlParser){
    	try{
	    	
	        int tEvent = xmlParser.getEventType();
	        
	        while (tEvent != XmlPullParser.END_DOCUMENT){
	            switch (tEvent) {
	            	case XmlPullParser.START_TAG:
	                    // Attributes that are missing come back as null from getAttributeValue, so
	                    // the matching fields end up null rather than empty.
	                    if (xmlParser.getName().equals("link"))	{
	                    	parseMsgBodyAttribute(msgBody,xmlParser);
	                    	msgBody.title = xmlParser.getAttributeValue(null, "title");
	                    	msgBody.desc = xmlParser.getAttributeValue(null, "desc");
	                    	msgBody.thumb = xmlParser.getAttributeValue(null, "thumb");
	                    	msgBody.url = xmlParser.getAttributeValue(null, "url");
	                    	
	                    }
	                    break;
	            	case XmlPullParser.END_TAG:
	            		// Returning here leaves the parser on this end tag, which the caller's
	            		// next() then steps over.
	            		if (xmlParser.getName().equals("link")){
	            			return;
	            		}
	            		break;
	            }
	            tEvent = xmlParser.next();
	        }

    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Follows the same walk as parseLinkMsgBody and adds the subtitle and subdesc attributes that
	 * toXml writes for an ELinkMsgBody.
	 */
	private static void parseElinkMsgBody(ELinkMsgBody msgBody, XmlPullParser xmlParser){
    	try{
    		

	        int tEvent = xmlParser.getEventType();
	        
	        while (tEvent != XmlPullParser.END_DOCUMENT){
	            switch (tEvent) {
	            	case XmlPullParser.START_TAG:
	                    if (xmlParser.getName().equals("link")){
	                    	parseMsgBodyAttribute(msgBody,xmlParser);
	                    	msgBody.title = xmlParser.getAttributeValue(null, "title");
	                    	msgBody.desc = xmlParser.getAttributeValue(null, "desc");
	                    	msgBody.thumb = xmlParser.getAttributeValue(null, "thumb");
	                    	msgBody.url = xmlParser.getAttributeValue(null, "url");
	                    	msgBody.subtitle = xmlParser.getAttributeValue(null, "subtitle");
	                    	msgBody.subdesc = xmlParser.getAttributeValue(null, "subdesc");
	                    	
	                    }
	                    break;
	            	case XmlPullParser.END_TAG:
	            		if (xmlParser.getName().equals("link")){
	            			return;
	            		}
	            		break;
	            }
	            tEvent = xmlParser.next();
	        }
	        
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Follows the same walk as parseElinkMsgBody and also reads raised, amount and suburl. raised
	 * and amount are parsed only when present and non-empty, so a missing value leaves those
	 * fields as they were.
	 */
	private static void parseFlinkMsgBody(FLinkMsgBody msgBody, XmlPullParser xmlParser){
    	try{
    		

	        int tEvent = xmlParser.getEventType();
	        
	        while (tEvent != XmlPullParser.END_DOCUMENT){
	            switch (tEvent) {
	            	case XmlPullParser.START_TAG:
	                    if (xmlParser.getName().equals("link")){
	                    	parseMsgBodyAttribute(msgBody,xmlParser);
	                    	msgBody.title = xmlParser.getAttributeValue(null, "title");
	                    	msgBody.desc = xmlParser.getAttributeValue(null, "desc");
	                    	msgBody.thumb = xmlParser.getAttributeValue(null, "thumb");
	                    	msgBody.url = xmlParser.getAttributeValue(null, "url");
	                    	msgBody.subtitle = xmlParser.getAttributeValue(null, "subtitle");
	                    	msgBody.subdesc = xmlParser.getAttributeValue(null, "subdesc");
	                    	// A raised or amount value that is not a valid long throws
	                    	// NumberFormatException. The catch below then ends the helper, so
	                    	// suburl, which is read after these, is never set.
	                    	String strRaised = xmlParser.getAttributeValue(null, "raised");
	                    	if(strRaised != null && strRaised.length() > 0){
	                    		msgBody.raised = Long.parseLong(strRaised);
	                    	}
	                    	String strAmount = xmlParser.getAttributeValue(null, "amount");
	                    	if(strAmount != null && strAmount.length() > 0){
	                    		msgBody.amount = Long.parseLong(strAmount);
	                    	}
	                    	msgBody.suburl = xmlParser.getAttributeValue(null, "suburl");
	                    }
	                    break;
	            	case XmlPullParser.END_TAG:
	            		if (xmlParser.getName().equals("link")){
	            			return;
	            		}
	            		break;
	            }
	            tEvent = xmlParser.next();
	        }
	        
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    
    /**
     * Reads a request element for the refer and share types. It takes the same fields as
     * parseRequestMsgBody plus thumb, subtitle, subdesc and url, and walks until the request end
     * tag.
     */
    private static void parseClassEntityMsgBody(ClassRequestMsgBody msgBody, XmlPullParser xmlParser){
    	try{
	        int tEvent = xmlParser.getEventType();
	        
	        while (tEvent != XmlPullParser.END_DOCUMENT){
	            switch (tEvent) {
	            	case XmlPullParser.START_TAG:
	                    if (xmlParser.getName().equals("request")){
	                    	parseMsgBodyAttribute(msgBody,xmlParser);
	                    	msgBody.title = xmlParser.getAttributeValue(null, "title");
	                    	msgBody.desc = xmlParser.getAttributeValue(null, "desc");
	                    	msgBody.thumb = xmlParser.getAttributeValue(null, "thumb");
	                    	msgBody.subtitle = xmlParser.getAttributeValue(null, "subtitle");
	                    	msgBody.subdesc =  xmlParser.getAttributeValue(null, "subdesc");
	                    	msgBody.url =  xmlParser.getAttributeValue(null, "url");
	                    	String reqId = xmlParser.getAttributeValue(null, "reqId");
	                    	// reqId is parsed only when it is non-empty and digits only, so "-5"
	                    	// or "12a" leave reqId as it was. A digit string too long for a long
	                    	// still throws, and the catch then skips actTitle and result.
	                    	if(!TextUtils.isEmpty(reqId) && TextUtils.isDigitsOnly(reqId)){
	                    		msgBody.reqId = Long.parseLong(reqId, 10);
	                    	}
	                    	msgBody.actTitle = xmlParser.getAttributeValue(null, "actTitle");
	                    	msgBody.result = xmlParser.getAttributeValue(null, "result");
	                    	
	                    }
	                    break;
	            	case XmlPullParser.END_TAG:
	            		if (xmlParser.getName().equals("request")){
	            			return;
	            		}
	            		break;
	            }
	            tEvent = xmlParser.next();
	        }

    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Reads the title, desc, reqId, actTitle and result attributes of a request element for the
     * intro, hello and planApply types. It returns at the request end tag, with the parser left on
     * that tag.
     */
    private static void parseRequestMsgBody(RequestMsgBody msgBody, XmlPullParser xmlParser){
    	
    	try {
	        int tEvent = xmlParser.getEventType();
	        
	        while (tEvent != XmlPullParser.END_DOCUMENT){
	            switch (tEvent) {
	            	case XmlPullParser.START_TAG:
	                    if (xmlParser.getName().equals("request")){
	                    	
	                    	parseMsgBodyAttribute(msgBody,xmlParser);
	                    	msgBody.title = xmlParser.getAttributeValue(null, "title");
	                    	msgBody.desc = xmlParser.getAttributeValue(null, "desc");
	                    	String reqId = xmlParser.getAttributeValue(null, "reqId");
	                    	if(!TextUtils.isEmpty(reqId) && TextUtils.isDigitsOnly(reqId)){
	                    		msgBody.reqId = Long.parseLong(reqId, 10);
	                    	}
	                    	msgBody.actTitle = xmlParser.getAttributeValue(null, "actTitle");
	                    	msgBody.result = xmlParser.getAttributeValue(null, "result");
	                    }
	                    break;
	            	case XmlPullParser.END_TAG:
	            		if (xmlParser.getName().equals("request")){
	            			return;
	            		}
	            		break;
	            }
	            tEvent = xmlParser.next();
	        }

    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Reads a voicemsg element: url, duration as a float, localPath and hasListen. It returns at
     * the voicemsg end tag.
     */
    private static void parseVoiceMsgBody(VoiceMsgBody msgBody, XmlPullParser xmlParser){
    	try{
    		

	        int tEvent = xmlParser.getEventType();
	        
	        while (tEvent != XmlPullParser.END_DOCUMENT){
	            switch (tEvent) {
	            	case XmlPullParser.START_TAG:
	                    if (xmlParser.getName().equals("voicemsg")){
	                    	parseMsgBodyAttribute(msgBody,xmlParser);
	                    	msgBody.url = xmlParser.getAttributeValue(null, "url");
	                    	// A missing or empty duration leaves the field as it was.
	                    	String strDuration = xmlParser.getAttributeValue(null, "duration");
	                    	if(!TextUtils.isEmpty(strDuration)){
	                    		msgBody.duration = Float.parseFloat(strDuration);
	                    	}
	                    	msgBody.localPath = xmlParser.getAttributeValue(null, "localPath");
	                    	String strHasListen = xmlParser.getAttributeValue(null, "hasListen");
	                    	// A missing hasListen becomes false. Any present value other than a
	                    	// case-insensitive "true" also gives false.
	                    	msgBody.hasListen = (strHasListen == null)? false:Boolean.parseBoolean(strHasListen);
	                    }
	                    break;
	            	case XmlPullParser.END_TAG:
	            		if (xmlParser.getName().equals("voicemsg")){
	            			return;
	            		}
	            		break;
	            }
	            tEvent = xmlParser.next();
	        }
	        
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Reads an img element: url, imgLocalPath, base64 and the size pair. It returns at the img end
     * tag.
     */
    private static void parseImageMsgBody(ImageMsgBody msgBody, XmlPullParser xmlParser){
    	try{
    		

	        int tEvent = xmlParser.getEventType();
	        
	        while (tEvent != XmlPullParser.END_DOCUMENT){
	            switch (tEvent) {
	            	case XmlPullParser.START_TAG:
	                    if (xmlParser.getName().equals("img")){
	                    	
	                    	parseMsgBodyAttribute(msgBody,xmlParser);
	                    	msgBody.url = xmlParser.getAttributeValue(null, "url");
	                    	msgBody.imgLocalPath = xmlParser.getAttributeValue(null, "imgLocalPath");
	                    	String size = xmlParser.getAttributeValue(null, "size");
	                    	if(size != null && size.length() > 0){
	                    		// size is written as "{width,height}"
	                    		String[] s = size.substring(1, size.length() - 1).split(",");
	                    		// For "{640,480}", the substring is "640,480", which splits into
	                    		// two parts, giving width 640 and height 480. A value that does
	                    		// not split into exactly two parts leaves width and height
	                    		// unchanged.
	                    		if(s.length == 2){
	                    			
	                    			// A non-numeric part is caught here, so base64 is still read
	                    			// afterwards. If only the second number is bad, width is
	                    			// already set and height is not.
	                    			try{
	                    				msgBody.width = Integer.parseInt(s[0].trim(),10);
	                    				msgBody.height = Integer.parseInt(s[1].trim(),10);
	                    			}catch(Exception e){
	                    				e.printStackTrace();
	                    			}
	                    			
	                    		}
	                    	}
	                    	msgBody.base64 =xmlParser.getAttributeValue(null, "base64");
	                    }
	                    break;
	            	case XmlPullParser.END_TAG:
	            		if (xmlParser.getName().equals("img")){
	            			return;
	            		}
	            		break;
	            }
	            tEvent = xmlParser.next();
	        }
	        
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Reads the notification text of a notification element and returns at its end tag.
     */
    private static void parseSystemNotificationMsgBody(MsgBodySystemNotification msgBody, XmlPullParser xmlParser){
    	try{
    		
	        int tEvent = xmlParser.getEventType();
	        
	        while (tEvent != XmlPullParser.END_DOCUMENT){
	            switch (tEvent) {
	            	case XmlPullParser.START_TAG:
	                    if (xmlParser.getName().equals("notification")){
	                    	parseMsgBodyAttribute(msgBody,xmlParser);
	                    	msgBody.notification = xmlParser.getAttributeValue(null, "notification");
	            		
	                    }
	                    break;
	            	case XmlPullParser.END_TAG:
	            		if (xmlParser.getName().equals("notification")){
	            			return;
	            		}
	            		break;
	            }
	            tEvent = xmlParser.next();
	        }
	        
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    }

    /**
     * Builds the full local form, with isforSend false, so the attributes meant only for local
     * storage are kept.
     */
    public static String toXml(Message message){
    	return toXml(message, false);
    }
    /**
     * Writes _notification only when building the local form and only when the value is non-empty.
     * Each body branch in toXml calls this right after its start tag, because attributes must be
     * written before any child content.
     */
    private static void toXmlMsgBodyAttribute(XmlSerializer serializer, MsgBody msgbody, boolean isforSend)throws IOException{
    	
    	if(!isforSend){
    		if(!TextUtils.isEmpty(msgbody._notification)){
    			serializer.attribute(null, "_notification", msgbody._notification);
    		}
    	}
    }
    // convert message to xml
    public static String toXml(Message message, boolean isforSend)
    {
        // A null message gives the literal string "null", not a Java null. The same string is
        // returned at the end if the writer was never created.
        if (message == null)
        {
            return "null";
        }
        
        XmlSerializer serializer = null;
        
        StringWriter writer = null;
        
        try {

        	serializer = new MyXmlSerializer();
        	writer = new StringWriter();
        	serializer.setOutput(writer);

        	// <msg>
        	serializer.startTag("", "msg");
        	// to, creator and uuid are written on every call, whether or not they are set. Every
        	// other attribute in this method is written only when its value is set.
        	serializer.attribute(null, "to", message.to);
        	serializer.attribute(null, "creator", message.creator);
        	serializer.attribute(null, "uuid", message.uuid);
        	// contentType,text
        	if(message.getMsgBody() != null){
        		// contentType comes from the body itself, so a Message with no body gets a msg
        		// element with only the three addressing attributes.
        		serializer.attribute(null, "contentType",
        			message.getMsgBody().getContentType());
        		MsgBody msgBody = message.getMsgBody();
        		// text
        		if (msgBody instanceof TextMsgBody){
        			// Text bodies are written as the msg element's own text, which is where
        			// parserMessage looks for them.
        			serializer.text(((TextMsgBody) message.getMsgBody()).content);
        		}else if(msgBody instanceof VoiceMsgBody){
        			VoiceMsgBody voiceMsgBody = (VoiceMsgBody)msgBody;
        			serializer.startTag(null, "voicemsg");
        			
        			// Every branch that opens a child element writes the shared _notification
        			// attribute before its own attributes.
        			toXmlMsgBodyAttribute(serializer,msgBody, isforSend);
        			
        			if(!TextUtils.isEmpty(voiceMsgBody.url)){
            			serializer.attribute(null, "url", voiceMsgBody.url);
            		}
        			// localPath is omitted for sending, since it names a path on this device.
        			if(!isforSend){
        				if(!TextUtils.isEmpty(voiceMsgBody.localPath)){
                			serializer.attribute(null, "localPath", voiceMsgBody.localPath);
                		}
        			}
        			
            		
        			// A non-positive duration is omitted, and parseVoiceMsgBody then leaves
        			// duration unset.
        			if(voiceMsgBody.duration > 0){
        				
        				serializer.attribute(null, "duration", String.valueOf(voiceMsgBody.duration));
        			}
        			
        			// hasListen is a boxed Boolean and is written only when not null and not for
        			// sending. When the attribute is absent, parsing gives false.
        			if(!isforSend && voiceMsgBody.hasListen != null){
        				serializer.attribute(null, "hasListen", String.valueOf(voiceMsgBody.hasListen));
        			}
        			serializer.endTag(null, "voicemsg");
        		}else if(msgBody instanceof ImageMsgBody){
        			ImageMsgBody imageMsgBody =(ImageMsgBody)msgBody;
        			serializer.startTag(null, "img");
        			
        			toXmlMsgBodyAttribute(serializer,msgBody, isforSend);
        			// For an image, size is written as "{width,height}", and only when both values
        			// are positive, which is the form parseImageMsgBody expects.
        			if(!isforSend && !TextUtils.isEmpty(imageMsgBody.imgLocalPath)){
            			serializer.attribute(null, "imgLocalPath", imageMsgBody.imgLocalPath);
            		}
        			if(!TextUtils.isEmpty(imageMsgBody.url)){
            			serializer.attribute(null, "url", imageMsgBody.url);
            		}
        			
        			if(!TextUtils.isEmpty(imageMsgBody.base64)){
            			serializer.attribute(null, "base64", imageMsgBody.base64);
            		}
        			
        			if(imageMsgBody.width >0 && imageMsgBody.height >0){
        				serializer.attribute(null, "size", "{"+imageMsgBody.width + ","+imageMsgBody.height+"}");
        			}
        			serializer.endTag(null, "img");
        		}else if(msgBody instanceof RequestMsgBody && !(msgBody instanceof ClassRequestMsgBody)){
        			
        			// Request bodies that are not ClassRequestMsgBody get the short attribute set.
        			// reqId is written only when it is positive, so 0 makes a round trip as a
        			// missing attribute.
        			RequestMsgBody requestMsgBody = (RequestMsgBody)msgBody;
        			
        			serializer.startTag(null, "request");
        			
        			toXmlMsgBodyAttribute(serializer,msgBody, isforSend);
        			
        			if(!TextUtils.isEmpty(requestMsgBody.title)){
            			serializer.attribute(null, "title", requestMsgBody.title);
            		}
        			if(!TextUtils.isEmpty(requestMsgBody.desc)){
            			serializer.attribute(null, "desc", requestMsgBody.desc);
            		}
        			if(requestMsgBody.reqId > 0){
            			serializer.attribute(null, "reqId", String.valueOf(requestMsgBody.reqId));
            		}
            		if(!TextUtils.isEmpty(requestMsgBody.actTitle)){
            			serializer.attribute(null, "actTitle", requestMsgBody.actTitle);
            		}
            		if(!TextUtils.isEmpty(requestMsgBody.result)){
            			serializer.attribute(null, "result", requestMsgBody.result);
            		}
            		serializer.endTag(null, "request");
        		}else if(msgBody instanceof ClassRequestMsgBody){
        			// ClassRequestMsgBody writes the request element with the larger attribute
        			// set, matching what parseClassEntityMsgBody reads back.
        			ClassRequestMsgBody requestMsgBody = (ClassRequestMsgBody)msgBody;
        			serializer.startTag(null, "request");
        			toXmlMsgBodyAttribute(serializer,msgBody, isforSend);
        			if(!TextUtils.isEmpty(requestMsgBody.title)){
            			serializer.attribute(null, "title", requestMsgBody.title);
            		}
        			if(!TextUtils.isEmpty(requestMsgBody.desc)){
            			serializer.attribute(null, "desc", requestMsgBody.desc);
            		}
        			
        			if(!TextUtils.isEmpty(requestMsgBody.thumb)){
            			serializer.attribute(null, "thumb", requestMsgBody.thumb);
            		}
        			if(!TextUtils.isEmpty(requestMsgBody.subtitle)){
            			serializer.attribute(null, "subtitle", requestMsgBody.subtitle);
            		}
        			if(!TextUtils.isEmpty(requestMsgBody.subdesc)){
            			serializer.attribute(null, "subdesc", requestMsgBody.subdesc);
            		}
        			
        			if(!TextUtils.isEmpty(requestMsgBody.url)){
            			serializer.attribute(null, "url", requestMsgBody.url);
            		}
        			if( requestMsgBody.reqId > 0){
            			serializer.attribute(null, "reqId", String.valueOf(requestMsgBody.reqId));
            		}
            		if(!TextUtils.isEmpty(requestMsgBody.actTitle)){
            			serializer.attribute(null, "actTitle", requestMsgBody.actTitle);
            		}
            		if(!TextUtils.isEmpty(requestMsgBody.result)){
            			serializer.attribute(null, "result", requestMsgBody.result);
            		}
            		serializer.endTag(null, "request");
        		}else if(msgBody instanceof ELinkMsgBody){
        			// ELinkMsgBody, FLinkMsgBody and LinkMsgBody all write a link element, so
        			// parsing it back depends on the contentType the body reports. ELink and FLink
        			// are tested before LinkMsgBody here.
        			ELinkMsgBody eLinkMsgBody = (ELinkMsgBody)msgBody;
	    			serializer.startTag(null, "link");
	    				    				
	    			toXmlMsgBodyAttribute(serializer, msgBody, isforSend);
            		   
	    			if(!TextUtils.isEmpty(eLinkMsgBody.title)){
	        			serializer.attribute(null, "title", eLinkMsgBody.title);
	        		}
	    			if(!TextUtils.isEmpty(eLinkMsgBody.desc)){
	        			serializer.attribute(null, "desc", eLinkMsgBody.desc);
	        		}
	    			
	    			if(!TextUtils.isEmpty(eLinkMsgBody.thumb)){
	        			serializer.attribute(null, "thumb", eLinkMsgBody.thumb);
	        		}
	    			if(!TextUtils.isEmpty(eLinkMsgBody.subtitle)){
	        			serializer.attribute(null, "subtitle", eLinkMsgBody.subtitle);
	        		}
	    			if(!TextUtils.isEmpty(eLinkMsgBody.subdesc)){
	        			serializer.attribute(null, "subdesc", eLinkMsgBody.subdesc);
	        		}
	    			
	    			if(!TextUtils.isEmpty(eLinkMsgBody.url)){
	        			serializer.attribute(null, "url", eLinkMsgBody.url);
	        		}
        			serializer.endTag(null, "link");
	    		}else if(msgBody instanceof FLinkMsgBody){
	    			FLinkMsgBody fLinkMsgBody = (FLinkMsgBody)msgBody;
	    			
	    			serializer.startTag(null, "link");
	    			toXmlMsgBodyAttribute(serializer, msgBody, isforSend);
	    			if(!TextUtils.isEmpty(fLinkMsgBody.title)){
	        			serializer.attribute(null, "title", fLinkMsgBody.title);
	        		}
	    			if(!TextUtils.isEmpty(fLinkMsgBody.desc)){
	        			serializer.attribute(null, "desc", fLinkMsgBody.desc);
	        		}
	    			
	    			if(!TextUtils.isEmpty(fLinkMsgBody.thumb)){
	        			serializer.attribute(null, "thumb", fLinkMsgBody.thumb);
	        		}
	    			
	    			if(!TextUtils.isEmpty(fLinkMsgBody.url)){
	        			serializer.attribute(null, "url", fLinkMsgBody.url);
	        		}
	    			if(!TextUtils.isEmpty(fLinkMsgBody.subtitle)){
	        			serializer.attribute(null, "subtitle", fLinkMsgBody.subtitle);
	        		}
	    			if(!TextUtils.isEmpty(fLinkMsgBody.subdesc)){
	        			serializer.attribute(null, "subdesc", fLinkMsgBody.subdesc);
	        		}
	    			// raised and amount are boxed Longs and are written whenever they are not
	    			// null, including zero.
	    			if(fLinkMsgBody.raised != null){
	        			serializer.attribute(null, "raised", String.valueOf(fLinkMsgBody.raised));
	        		}
	    			if(fLinkMsgBody.amount != null){
	        			serializer.attribute(null, "amount", String.valueOf(fLinkMsgBody.amount));
	        		}
	    			if(!TextUtils.isEmpty(fLinkMsgBody.suburl)){
	        			serializer.attribute(null, "suburl", fLinkMsgBody.suburl);
	        		}
        			serializer.endTag(null, "link");
	    		}else if(msgBody instanceof LinkMsgBody){
		    			// The plain link form carries title, desc, thumb and url only.
		    			LinkMsgBody linkMsgBody = (LinkMsgBody)msgBody;
	    			serializer.startTag(null, "link");
	    				    				
	    			toXmlMsgBodyAttribute(serializer, msgBody, isforSend);
            		   
	    			if(!TextUtils.isEmpty(linkMsgBody.title)){
	        			serializer.attribute(null, "title", linkMsgBody.title);
	        		}
	    			if(!TextUtils.isEmpty(linkMsgBody.desc)){
	        			serializer.attribute(null, "desc", linkMsgBody.desc);
	        		}
	    			
	    			if(!TextUtils.isEmpty(linkMsgBody.thumb)){
	        			serializer.attribute(null, "thumb", linkMsgBody.thumb);
	        		}
	    			if(!TextUtils.isEmpty(linkMsgBody.url)){
	        			serializer.attribute(null, "url", linkMsgBody.url);
	        		}
		    		
        			serializer.endTag(null, "link");
	    		}
	    		else if(msgBody instanceof MsgBodySystemNotification){
	    			MsgBodySystemNotification notiMsgBody =  (MsgBodySystemNotification)msgBody;
	    			serializer.startTag(null, "notification");
	    			toXmlMsgBodyAttribute(serializer, msgBody, isforSend);
	        		if(!TextUtils.isEmpty(notiMsgBody.notification)){
	        			serializer.attribute(null, "notification", notiMsgBody.notification);
	        		}
	        		serializer.endTag(null, "notification");
	    		}
        	}
        	
        	// Closes msg in every case. A body type that matches none of the branches gives an msg
        	// element with no child.
        	serializer.endTag("", "msg");
        	serializer.endDocument();

        	
		} catch (IOException e) {
			e.printStackTrace();
		}		

        // If an IOException was caught partway through, this returns whatever the serializer had
        // already written to the writer.
        return (writer!=null)?writer.toString():"null";
    }
    
    // 实体类型
    public static Const.EntityType getEntityTypeFromUrl(String url){
    	// "/startups" is tested before "/person", so a URL containing both maps to Startup. A null
    	// URL or one containing neither gives null.
    	Const.EntityType entityType = null;
    	if(url != null){
    		if(url.contains("/startups")){
        		entityType = Const.EntityType.Startup;
        	}else if(url.contains("/person")){
        		entityType = Const.EntityType.User;
        	}
    	}
    	return entityType;
    }
    // 实体ID
    public static long getEntityIdFromUrl(String url){
    	
    	// Takes the text after the last '/'. For "/person/42" that is "42", giving 42. A trailing
    	// slash or non-numeric text fails to parse, and the id stays 0, which is also the result
    	// for null, empty or slash-free input.
    	long id = 0;
    	if(url != null && url.length() != 0 && url.contains("/")){
    		String s = url.substring(url.lastIndexOf("/") +1);
    		
    		try{
    			id = Long.parseLong(s, 10);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	return id;
    }
    
    /**
     * Returns "" for a null model, for one with neither message nor body, or when parsing yields
     * no message or no body. If only the raw body is present, it is parsed once and stored on the
     * model, so later calls reuse that Message.
     */
    public static String getMessageSummary(ChatModel chatModel){
    	if(chatModel != null) {
    		if(chatModel.message != null
        			|| chatModel.body != null){
        		// parserMessage catches its own exceptions and may return null. The null check
        		// below handles that case.
        		if(chatModel.message == null){
        			try {
						chatModel.setMessage(parserMessage(chatModel.body));
					} catch (Exception e) {						
						e.printStackTrace();
						return "";
					}
					
        		}
        		Message message = chatModel.message;
        		if(message != null && message.getMsgBody() != null){
        			MsgBody msgBody = message.getMsgBody();
	        		String summary = "";
	        		// Text shows its content. Images and voice show fixed bracketed labels. Links
	        		// and requests show a title, a full-width colon, and a second part, and fall
	        		// back to a default label when the title is empty. A notification shows its
	        		// text, which may be null.
	        		if(msgBody instanceof TextMsgBody){
	        			summary = ((TextMsgBody)msgBody).content;
	        		}else if(msgBody instanceof ImageMsgBody){
	        			summary ="[图片]";
	        		}else if(msgBody instanceof VoiceMsgBody){
	        			summary ="[语音]";
	        		}else if(msgBody instanceof LinkMsgBody){
	        			LinkMsgBody linkMsgBody = (LinkMsgBody)msgBody;
	        			
	        			String title = TextUtils.isEmpty(linkMsgBody.title)?"链接":linkMsgBody.title;
	        			String desc = TextUtils.isEmpty(linkMsgBody.desc)?"":linkMsgBody.desc;
	        			summary =title +"：" + desc;
	        		}else if(msgBody instanceof RequestMsgBody){
	        			// For a ClassRequestMsgBody the second part is the subtitle, and for other
	        			// requests it is desc. An empty value leaves just the title and colon.
	        			RequestMsgBody requestMsgBody = (RequestMsgBody)msgBody;
	        			String title = TextUtils.isEmpty(requestMsgBody.title)?"请求":requestMsgBody.title;
	        			String subTitle =  "";
	        			if(requestMsgBody instanceof ClassRequestMsgBody){
	        				subTitle = TextUtils.isEmpty(((ClassRequestMsgBody)requestMsgBody).subtitle)? "": ((ClassRequestMsgBody)requestMsgBody).subtitle;
	        			}else{
	        				subTitle =  TextUtils.isEmpty(requestMsgBody.desc)?"":requestMsgBody.desc; 
	        			}
	        			summary = title +"：" + subTitle;
	        		}else if(msgBody instanceof MsgBodySystemNotification){
	        			MsgBodySystemNotification notificationMsgBody = (MsgBodySystemNotification)msgBody;
	        			summary = notificationMsgBody.notification;
	        		}
	        		return summary;
        		}
        	}
    	}
    	
		return "";
    }
    
    /**
     * Formats a millisecond timestamp relative to now. 0 gives "". Under one minute, including
     * timestamps in the future, it returns a fixed "just now" label. Under an hour it gives
     * minutes, for example 90000 ms becomes "1分钟前". Otherwise it gives hours and minutes for
     * today, a fixed word for yesterday, or month and day.
     */
    public static String getDataFormat(long date){

    	if(date == 0){
    		return "";
    	}
    	
    	long current = System.currentTimeMillis();
    	long between = current - date;
    	Date d = new Date(date);
    	// The ago value is cut to whole minutes by integer division, so 3599999 ms shows as 59
    	// minutes.
    	if(between < 60 * 1000L){
    		return "刚刚";
    	}
    	if(between < 60 * 60 * 1000L){
    		return  String.valueOf((int)(between/ ( 60 * 1000L) )) +"分钟前";
    	}
    	// SimpleDateFormat treats only ASCII letters as pattern letters, so the Chinese characters
    	// are printed as they are. The yesterday pattern has no letters at all, so it always
    	// prints only that word, with no time.
    	String todySDF = "HH:mm";
    	String yesterDaySDF = "昨天";
    	String otherSDF = "M月d日";
    	
    	Calendar dateCalendar = Calendar.getInstance();
    	
    	dateCalendar.setTime(d);
        
    	Date now = new Date();
    	Calendar targetCalendar = Calendar.getInstance();
    	targetCalendar.setTime(now);
    	// Sets the calendar to the start of today so that after() can tell today from earlier
    	// days. A time exactly at midnight is not after it, so it falls through to the yesterday
    	// check.
    	targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
    	targetCalendar.set(Calendar.MINUTE,0);
    	targetCalendar.set(Calendar.SECOND,0);
    	targetCalendar.set(Calendar.MILLISECOND,0);
    	
    	if(dateCalendar.after(targetCalendar)){
    		SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
    		return sfd.format(date);
    	}
    	
    	// Moves the cut-off back one day to the start of yesterday. Anything earlier is shown as
    	// month and day without leading zeros.
    	targetCalendar.add(Calendar.DAY_OF_MONTH, -1);
    	if(dateCalendar.after(targetCalendar)){
    		SimpleDateFormat sfd = new SimpleDateFormat(yesterDaySDF);
    		return sfd.format(date);
    	}
    	SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
		return sfd.format(date);
	     
    }

    /**
     * Returns a time label to show above a chat message, or null when it comes less than three
     * minutes (180000 ms) after the previous one. For example, a gap of 200000 ms on today's date
     * gives "HH:mm". A gap of 100000 ms gives null, whatever the day.
     */
    public static String getChatMessageTime(long chatDate, long beforeChatDate)
    {
        String timeStr = null;
        long intervalTime = chatDate - beforeChatDate;

        String strToday = sdfDate.format(System.currentTimeMillis());
        String strChatData = sdfDate.format(chatDate);

        // Same-day detection compares the yyyyMMdd strings, so the three-minute rule applies on
        // its own in each of the three branches.
        if(strToday.equals(strChatData))
        {
            if (intervalTime >= (3 * 60 * 1000))
            {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                timeStr = sdf.format(chatDate);
            }
        }
        else
        {
            // Counts a message as from yesterday when adding exactly 24 hours to it lands on
            // today's date string.
            String strChatDataAdd = sdfDate.format(chatDate + (24 * 3600 * 1000));
            if (strToday.equals(strChatDataAdd)) // 昨天
            {
                if (intervalTime >= (3 * 60 * 1000))
                {
                    SimpleDateFormat sdf = new SimpleDateFormat("昨天 HH:mm");
                    timeStr = sdf.format(chatDate);
                }
            }
            else
            {
                if (intervalTime >= (3 * 60 * 1000))
                {
                    SimpleDateFormat sdf = new SimpleDateFormat("M月d日 HH:mm");
                    timeStr = sdf.format(chatDate);
                }
            }
        }

        return timeStr;
    }
    
    /**
     * Unescapes an escaped link element found inside a string and leaves the text before and after
     * it escaped. Null or empty input is returned as it is. If no escaped link is found after
     * index 0, or no closing tag follows, the input is returned unchanged.
     */
    public static String tranStrToXmlBody(final String message){
    	if(message == null || message.length() == 0){
    		return message;
    	}
    	// For "hi &lt;link/&gt;&lt;/link&gt;!" the start is index 3. Everything from there to the
    	// end of the last closing tag becomes "<link/></link>", and "hi " and "!" are kept as they
    	// were.
    	int startMsgBody = message.indexOf("&lt;link ");
    	int endMsgBody = -1;
    	
    	// Only an escaped link that starts after index 0 is unescaped, so a message that begins
    	// with "&lt;link " comes back unchanged. The span runs from the first "&lt;link " to the
    	// last "&lt;/link&gt;", so any text between two links is unescaped as well.
    	if(startMsgBody > 0){
    		endMsgBody =  message.lastIndexOf("&lt;/link&gt;");
    		if(endMsgBody >= 0){
    			
    			// "&lt;/link&gt" is 12 characters and the +1 takes in the trailing ';', so the cut
    			// ends just after the 13-character "&lt;/link&gt;"; the tail in the return starts
    			// at that same index.
    			String strMsgBody = message.substring(startMsgBody, endMsgBody + "&lt;/link&gt".length() + 1);
    			// unescapeXml turns entities such as &lt;, &gt;, &amp; and &quot; inside the cut
    			// span back into their characters.
    			strMsgBody = StringEscapeUtils.unescapeXml(strMsgBody);
				return message.substring(0, startMsgBody)+ strMsgBody + message.substring(endMsgBody +"&lt;/link&gt".length() + 1);
    		}
    	}
    	
    	return message;
    }
    
}
