/*
 * Static text helpers for forum display: turning face keys into inline images, naming floor
 * positions, replacing tagged markup with a placeholder, rounding, percent formatting, tidying
 * phone numbers and weighted truncation. The methods share no state; only getTextWithImage reads
 * from the application, taking its face list.
 */
package cc.hefei.bbs.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Face;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil  {

    /**
     * Each occurrence of each face key gets an image span. ctext shrinks past every match to drive
     * the loop, while preIndex tracks the position in the original text so span offsets stay
     * correct. For "a:)b:)" and key ":)", the spans cover 1 to 3 and 4 to 6.
     */
    public static SpannableString getTextWithImage(Context context, String text) {
        SpannableString spanText=new SpannableString(text);
        // The context's application must be a BBSApplication.
        List<Face> faceList=((BBSApplication)context.getApplicationContext()).getFaceList();
        for (Face face : faceList) {
            String ctext = new String(text);
            String key = face.getKey();
            int preIndex = 0;
            while(ctext.contains(key)) {
                Drawable drawable = context.getResources().getDrawable(face.getVal());
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
                spanText.setSpan(span, text.indexOf(key,preIndex), text.indexOf(key,preIndex) + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ctext = ctext.substring(ctext.indexOf(key) + key.length());
                preIndex = text.indexOf(key,preIndex) + key.length();
            }
        }
        return spanText;
    }
    /**
     * Positions 1 to 4 get fixed names; any other value gets a floor suffix, so "5" becomes "5楼".
     */
    public static String getPostionAlias(String position) {
    	if ("1".equals(position)) {
			position="楼主";
		}else if ("2".equals(position)) {
			position="沙发";
		}else if ("3".equals(position)) {
			position="板凳";
		}else if ("4".equals(position)) {
			position="地板";
		}else{
			position=position+"楼";
		}
    	return position;
    }
    
    public static String fiterHtmlTag(String str, String tag) {  
        // Matches an opening tag followed by whitespace and attributes. With tag "img", <img
        // src="a.png"> becomes the placeholder, while a bare <img> is left as is. Matching is
        // case-sensitive.
        String regxp = "<\\s*" + tag + "\\s+([^>]*)\\s*>";  
        Pattern pattern = Pattern.compile(regxp);  
        Matcher matcher = pattern.matcher(str);  
        StringBuffer sb = new StringBuffer();  
        boolean found = matcher.find();  
        while (found) {  
            matcher.appendReplacement(sb,  "[图片]");                 
            found = matcher.find();  
        }  
        matcher.appendTail(sb);  
        return sb.toString();   
    }  
    public static double Number2(double pDouble) {
        // The BigDecimal is built from the double's shortest decimal text, so 2.675 rounds to 2.68.
        BigDecimal rounded = BigDecimal.valueOf(pDouble).
             setScale(2, BigDecimal.ROUND_HALF_UP);
        return rounded.doubleValue();
    }
    
    public static String rateNum(double num) {
        // Multiplies by 100 and always shows two decimals, for example 0.1234 becomes 12.34% and
        // 0.005 becomes 0.50%.
        DecimalFormat percent = new DecimalFormat("#0.00%");
        return percent.format(num);
    }
    /**
     * Empty or placeholder values return a fixed default number. Otherwise "转" becomes a comma,
     * dashes and spaces are removed, and only the part before the first slash is kept. For
     * example, "0551-1234 5678/9999" gives "055112345678".
     */
    public static String filterTel(String tel){
    	if ("".equals(tel)||"暂无".equals(tel)||"待定".equals(tel)) {
    		tel="4008181365";
		}else{
			String number=tel.replace("转", ",");
			number=number.replace("-", "");
			number=number.replace(" ", "");
			if (number.contains("/")) {
				number=number.split("/")[0];
			}
			tel=number;
		}
    	return tel;
    }
    
    /**
     * 截取字符串，全角字符按2计长，超长时末尾加"..."
     * @param str 原字符串
     * @param len 截取的最大长度
     * @return 返回截取后的字符串
     */
   public static String subStringCN(String str,int len){
    	do {
    		   if(str!=null){
                   String suffix="...";
                   int suffixLen=suffix.length();
                   int rtn = 0;
                   StringBuffer sbuffer=new StringBuffer();//用于拼接字符
                   // Chars at or above 0xa1 weigh 2 and others weigh 1, counted over the trimmed
                   // text; if the total fits in len, the original untrimmed string is returned.
                   char[] chr=str.trim().toCharArray();
                   for (int i = 0; i < chr.length; i++) {
                       if (chr[i] >= 0xa1) {
                           rtn += 2;
                       } else {
                           rtn++;
                       }
                   }
                   if(rtn>len) {
                	   // Keeps chars while their weight plus the three-char suffix fits in len.
                	   // For "是个好人啊,是个好人啊" (weight 21) and len 12, four chars reach 8 and the
                	   // fifth would make 13, so the result is "是个好人...".
                	   rtn = 0;
	                   for (int i = 0; i < chr.length; i++) {
	                       if (chr[i] >= 0xa1) {
	                           rtn += 2;
	                           if(rtn+suffixLen>len){
	                               break;
	                           }else{
	                               sbuffer.append(chr[i]);
	                           }
	                       } else {
	                           rtn++;
	                           if(rtn+suffixLen>len){
	                               break;
	                           }else{
	                               sbuffer.append(chr[i]);
	                           }
	                       }
	                   }
                       sbuffer.append(suffix);
                       str=sbuffer.toString();
                   }
    		   }
    	   
		} while (false);
      
      return str;
    }
	/**
	 * Prints sample truncations: "个好人啊" weighs 8 and comes back unchanged, and the 21-letter
	 * string keeps 9 letters plus the suffix.
	 */
	public static void main(String[] args) {

		String st2= "是个好人啊,是个好人啊";
		System.out.println(TextUtil.subStringCN(st2, 12));
		System.out.println(TextUtil.subStringCN(st2, 10));
		
		String st3= "是个好人啊 persen";
		System.out.println(TextUtil.subStringCN(st3, 12));
		String st4=" persen是个好人啊";
		System.out.println(TextUtil.subStringCN(st4, 12));
		String st1= "个好人啊";
		System.out.println(TextUtil.subStringCN(st1, 12));
		String st0= "sdddddddddddddddddddd";
		
		System.out.println(TextUtil.subStringCN(st0, 12));

	}
}
