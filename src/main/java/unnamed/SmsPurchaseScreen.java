/*
 * Runs an in-game SMS purchase screen for eight numbered items. prepareSms fills a shared line
 * buffer with the item's title and description. It then builds the message text and destination
 * from GameMIDlet.sms, using one of two formats depending on the fee mode. paint draws either that
 * offer or a sending, success or failure view, chosen from the static flags in Screen2. handleKey
 * turns soft-key presses into cancel, send or retry. sendSms sends on a background thread, updates
 * those flags, grants the item's reward once enough messages have gone out, and stores the
 * counters. prepareSms must run before sendSms, because the send reads the static content and
 * address it sets.
 */
package unnamed;

import com.qq.sms.QQSMS;

import controller.GameMIDlet;

import javax.microedition.io.Connector;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsPurchaseScreen
{
    /**
     * Index of the offered item, used to index every per-item array; static so the send thread
     * sees the same value.
     */
    public static int selectedIndex = 0;
    /**
     * Incremented once per paint; its value modulo 5 sets how many dots follow the sending text.
     */
    public int tickCount = 0;
    
    /**
     * Cleared and refilled by prepareSms; paint draws element 0 as the title and the rest as body
     * rows.
     */
    private static Vector lines = new Vector(); // 文本行缓存
    
    /**
     * Appended per item to the fee-mode-0 message; for item 4 this adds "01", then "05" from
     * itemIds.
     */
    public String[] channelCodes = new String[]{ "03", "06", "13", "10", "01", "02", "16", "05" };
    public String[] itemIds = new String[]{ "01", "02", "03", "04", "05", "06", "07", "08" };    
     /**
      * Parsed as an integer in the other fee mode, so "04" is passed as 4.
      */
     public String[] feeCodes = new String[]{ "01", "03", "04", "04", "02", "04", "04", "01" };
    
    public Image background = null; 
    
    public static int[] sentCounts = {0, 0, 0, 0, 0,  0, 0, 0};// 已发送次数    
    /**
     * In fee mode 0 a purchase completes only when sentCounts reaches this value; item 4 needs two
     * messages, the others one.
     */
    public static int[] sendLimits = {1, 1, 1, 1, 2, 1, 1, 1};   // 最大发送次数
    /**
     * Decides how many codes prepareSms requests: 1 below 2, otherwise 2; every current entry is 2
     * or 4.
     */
    public static int[] smsModes = {2, 2, 2, 2, 4,  2, 2, 2};
    // 每个商品的名称与描述文本
    public String[][] itemTexts = new String[][]{
    		{"真元大礼包","真元灌注，立刻变强！！买10送5，15点真元尽情加！所有隐藏游灵技能都不再是浮云！！只需信息费2元，需要发送a条短信，a元/条（不含通信费）。"},
    		{"金钱大礼包","立刻获得10000两，不再为锻造装备升级技能而苦恼！！只需信息费2元，需要发送a条短信，a元/条（不含通信费）。"},
    		{"双倍金钱","立刻获得双倍怪物掉落金钱，立刻购买即赠送金钱四千两！！只需信息费2元，需要发送a条短信，a元/条（不含通信费）。"},
    		{"护体罩气","立刻获得飞行类护体罩气技能，让小怪都见鬼去吧！立刻购买可秒杀小怪的飞行罩气可赠送五千两！！你还等什么？！只需信息费2元，需要发送a条短信，a元/条（不含通信费）。"},
    		{"关卡","解救神秘美女沙萝，让数位绝世红颜陪同你共赴化仙之道！解锁全部开放及隐藏剧情，立刻购买赠送金钱一万两！只需信息费4元，需要发送a条短信，a元/条（不含通信费）。"},
    		{"原地复活","全队原地复活，立刻购买赠送金钱三千两！！只需信息费2元，需要发送a条短信，a元/条（不含通信费）。"},
    		{"千钧破","使用千钧破秒杀当前战斗所有敌人，立刻购买赠送金钱三千两！！只需信息费2元，需要发送a条短信，a元/条（不含通信费）。"},
    		{"先天造化丹","立刻增长怒气上限100点，（可重复购买获得叠加效果）更多强力怒绝技能可以使用，立刻购买豪赠金钱三千两，只需信息费2元，需要发送a条短信，a元/条（不含通信费）。"}
    		};
    
    // 每个商品描述中占位符a的替换值（计费模式0）
    public String[][] smsSlots = new String[][]{ 
    		{"1", "2"}, {"1", "2"}, {"1", "2"}, {"1", "2"}, {"2", "2"}, {"1", "2"}, {"1", "2"}, {"1" , "2"},{"1", "2"} };

    // 每个商品描述中占位符a的替换值（其他计费模式）
    public String[][] feeSlots = new String[][]{ 
    		{"1", "2"}, {"1", "2"}, {"1", "2"}, {"1", "2"}, {"1", "4"}, {"1", "2"}, {"1", "2"}, {"1" , "2"},{"1", "2"} };   
    public static String smsContent;
    public static String smsAddress;
    /**
     * Counted only when a purchase completes; saved together with sentCounts after every
     * successful send.
     */
    public static int[] purchaseCounts = { 0, 0, 0, 0, 0, 0, 0, 0}; // 已购买次数统计
    public static int[] itemFlags = { -1, -1, 1, 1, 1, -1, -1, -1 };
    
    public SmsPurchaseScreen()
    {
    	
        this.background = Utils.loadImage("/19.png");
    }

    /**
     * Draws the screen's nested border and panel rectangles, then tiles the background image.
     */
    private void drawFrame(Graphics g)
    {
        g.setColor(7774);
        g.fillRect(0, 0, Screen2.width, Screen2.height);
        g.setColor(0);
        g.drawRect(0, 0, Screen2.width - 1, Screen2.height - 1);
        g.setColor(15913822);
        g.drawRect(1, 1, Screen2.width - 3, Screen2.height - 3);
        g.setColor(0);
        g.drawRect(2, 2, Screen2.width - 5, Screen2.height - 5);
        g.setColor(4331532);
        g.drawLine(2, 26, Screen2.width - 3, 26);
        g.setColor(15390551);
        g.drawLine(2, 27, Screen2.width - 3, 27);
        g.setColor(78712);
        g.fillRect(4, 30, Screen2.width - 9, Screen2.height - 36);
        g.setColor(16519);
        g.drawRect(4, 30, Screen2.width - 9, Screen2.height - 36);
        g.drawRect(5, 31, Screen2.width - 11, Screen2.height - 38);
        g.setColor(7774);
        // A line from a point to itself sets one pixel, recolouring the panel's corners to the
        // outer fill colour.
        g.drawLine(4, 30, 4, 30);
        g.drawLine(Screen2.width - 5, 30, Screen2.width - 5, 30);
        g.setColor(0);
        g.drawRect(9, 40, Screen2.width - 20, Screen2.height - 50);
        g.setColor(78712);
        g.drawLine(9, 40, 9, 40);
        g.drawLine(Screen2.width - 10, 40, Screen2.width - 11, 40);
        g.drawLine(9, Screen2.height - 10, 9, Screen2.height - 10);
        g.drawLine(Screen2.width - 10, Screen2.height - 10, Screen2.width - 11, Screen2.height - 10);
        // Clip is reset to the full screen so the tiled image, drawn last, covers the whole area
        // over the frame layers.
        g.setClip(0, 0, Screen2.width, Screen2.height);
        Utils.drawTiled(g, 0, 0, Screen2.width, Screen2.height, this.background);        
       
    }

    /**
     * Clears the screen, draws the frame, then either the send-state view or the offer text with
     * soft-key labels.
     */
    public final void paint(Graphics g)
    {
        g.setFont(Utils.font);
        g.setColor(0);
        g.setClip(0, 0, Screen2.width, Screen2.height);
        g.fillRect(0, 0, Screen2.width, Screen2.height);
        g.setColor(16777215);
        this.drawFrame(g);

        // While sending, sendDone and sendSuccess pick between the progress, success and retry
        // views.
        if(Screen2.sending)
        {
            if(!Screen2.sendDone)
            {
                String text = "发送中";
                // Appends tickCount % 5 dots, so the label cycles from none to four; a tickCount
                // of 7 gives two dots.
                for(int i = 0; i < this.tickCount % 5; i++)
                {
                    text = new StringBuffer().append(text).append(".").toString();
                }

                g.setColor(14086124);
                g.drawString(text, Screen2.centerX - 30, Screen2.centerY - 30, 0);
            }
            else
            {
                if(Screen2.sendSuccess)
                {
                    g.setColor(14086124);
                    // Anchor 17 is TOP|HCENTER in Graphics; 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT)
                    // put labels in the lower corners.
                    g.drawString("发送成功", Screen2.centerX, Screen2.centerY - 10, 17);
                    g.setColor(16698520);
                    g.drawString("请及时保存游戏", Screen2.centerX, Screen2.centerY + 10, 17);
                    g.setColor(14086124);
                    g.drawString("返回", Screen2.width - 12, Screen2.height - 12, 40);
                }
                else
                {
                    g.setColor(14086124);
                    g.drawString("发送失败", Screen2.centerX, Screen2.centerY - 11, 17);
                    g.drawString("是否重新发送", Screen2.centerX, Screen2.centerY + 10, 17);
                    g.drawString("确定", 12, Screen2.height - 12, 36 );
                    g.drawString("取消", Screen2.width - 12, Screen2.height - 12, 40);
                }
            }
        }
        else
        {
            // Rows are 21 pixels apart; the title sits at y 5 and later rows gain 5 extra pixels,
            // so row 1 is at 31 and row 2 at 52.
            for(int i = 0; i < lines.size(); i++)
            {
                if(i == 0)
                {
                    g.setColor(13941341);
                    g.drawString((String)lines.elementAt(i), Screen2.centerX, 5 + i * 21, 17);
                }
                else
                {
                    g.setColor(14086124);
                    g.drawString((String)lines.elementAt(i), Screen2.centerX, 10 + i * 21, 17);
                }
            }

            g.drawString(selectedIndex == 12 ? "确定" : "发送", 12, Screen2.height - 12, 36);
            g.drawString("取消", Screen2.width - 12, Screen2.height - 12, 40);
        }

        // Advances the dot animation once per painted frame.
        ++this.tickCount;
        g.setClip(0, 0, Screen2.width, Screen2.height);
        g.setColor(16777215);        
    }

    /**
     * Codes are first mapped by KeyMapper; -6 acts on the lower-left label and -7 on the
     * lower-right one.
     */
    public final void handleKey(int keyCode)
    {
        int key = KeyMapper.mapKey(keyCode);
        if(Screen2.sending)
        {
            if(Screen2.sendDone)
            {
                if(Screen2.sendSuccess)
                {
                    switch(key)
                    {
                    // Leaving the success view clears every flag, so the next prepareSms starts
                    // from a clean state.
                    case -7:
                    	Screen2.active = false;
                        Screen2.sending = false;
                        Screen2.sendDone = false;
                        Screen2.sendSuccess = false;
                        break;
                    }
                }
                else
                {
                    switch(key)
                    {
                    // After a failure, cancelling only hides the screen; the other flags stay set
                    // until prepareSms clears them.
                    case -7:
                        Screen2.active = false;
                        switch(selectedIndex)
                        {
                        // For item 5, cancelling also calls BattleContext.reset().
                        case 5:
                            BattleContext.reset();
                            break;
                        }
                        break;
                    case -6:
                        // 重新准备短信并再次发送
                		Screen2.active = false;
                		Screen2.sending = false;
                		Screen2.sendDone = false;
                		Screen2.sendSuccess = false;
                		// prepareSms rebuilds the message and clears sending, so the recursive
                		// call falls into the non-sending branch and sends again.
                		GameCanvas.smsScreen.prepareSms(selectedIndex);
                        this.handleKey(-6);
                        break;
                    }
                }
            }
        }
        else
        {
            switch(key)
            {
            case -7:
                Screen2.active = false;
                switch(selectedIndex)
                {
                case 5:
                    BattleContext.reset();
                    break;
                }
                break;
            case -6:
            	// Sends whatever prepareSms last stored in smsContent and smsAddress.
            	this.sendSms();
                break;
            }
        }
    }

    private String getChannelCode(int idx) { return this.channelCodes[idx]; }

    private String getItemId(int idx) { return this.itemIds[idx]; }
    
    private String getFeeCode(int idx ) { return this.feeCodes[idx] ; }

    /**
     * Selects an item, resets all send flags, rebuilds the display lines and stores the message
     * text and destination for sendSms.
     */
    public final void prepareSms(int index)
    {
        selectedIndex = index;
        Screen2.active = true;
        Screen2.sending = false;
        Screen2.sendDone = false;
        Screen2.sendSuccess = false;        
        lines.removeAllElements();
        // Title first, then a blank row, then the description wrapped 14 pixels narrower.
        Utils.wrapText(lines, this.itemTexts[selectedIndex][0], Screen2.width - 10, 0);
        Utils.wrapText(lines, " ", Screen2.width - 10, 0);
        
        String s = itemTexts[selectedIndex][1];        

        String[] sms;
        if(GameMIDlet.sms.getFeeMode() == 0){
        	 int i = 0;
             // 依次替换描述中的占位符a
             while(s.indexOf("a") != -1){
            	 s = s.substring(0,s.indexOf("a")) +smsSlots[selectedIndex][i]+ s.substring(s.indexOf("a") + 1, s.length());
                 i++;
             }
             // Mode 0 also shows remaining and sent counts; for item 4 after one send, that is 1
             // remaining and 1 sent.
             Utils.wrapText(lines, new StringBuffer().append(s).append("您还需发送").append(sendLimits[selectedIndex] - sentCounts[selectedIndex]).append("次，已发送").append(sentCounts[selectedIndex]).append("次").toString(), Screen2.width - 24, 0);        
    		int num = 1;
        	if(smsModes[index] >= 2)
        		num = 2;
            
        	 sms = GameMIDlet.sms.requestSMS(num);
             
             // Space-separated fields: the first returned code, fixed tokens, channel, term and
             // account values from GameMIDlet.sms, then this item's channel code and item id, and
             // a closing fixed token.
             smsContent = new StringBuffer().append(sms[0]).append(" ").append("157").append(
                     " ").append("003").append(" ").append("Z600").append(
                     " ").append(GameMIDlet.sms.getChannelFirst()).append(
                     " ").append(GameMIDlet.sms.getChannelSecond()).append(
                     " ").append(GameMIDlet.sms.getInterChannel()).append(
                     " ").append(GameMIDlet.sms.getTerm()).append(" ").append(
                     GameMIDlet.sms.getQQ()).append(" ").append(getChannelCode(index))
                     .append(" ").append(getItemId(index)).append(
                     " ").append("Z600").toString();          
        }else{
        	 int j = 0;
             while(s.indexOf("a") != -1){
            	 s = s.substring(0,s.indexOf("a")) +feeSlots[selectedIndex][j]+ s.substring(s.indexOf("a") + 1, s.length());
                 j++;
             }       	 
             
        	 Utils.wrapText(lines,s, Screen2.width - 24, 0);        
        	 // The other mode takes its message text directly from element 0 of the returned
        	 // array.
        	 sms = GameMIDlet.sms.getDoFeeCode(Integer.parseInt(getFeeCode(index)), 157);
            
            smsContent = sms[0];
        }   
       
        // Both modes take the destination number from element 1 of the returned array.
        smsAddress = sms[1];
    }

    private static void sendSms()
    {
        // The blocking send runs on its own thread while paint keeps drawing the progress view
        // from the Screen2 flags set here.
        new Thread()
        {
        	public final void run() {
        		Screen2.sending = true;
                Screen2.sendDone = false;
                
                MessageConnection connection = null;		
        		// The scheme prefix is added to the bare number that prepareSms stored.
        		smsAddress = new StringBuffer().append("sms://").append(smsAddress).toString();
        
        		try {
        			connection = (MessageConnection) Connector.open(smsAddress);
        			TextMessage message = (TextMessage) connection.newMessage("text");
        			message.setAddress(smsAddress);
        			message.setPayloadText(smsContent);
        			connection.send(message);
        
        			// Success is flagged right after send returns, before counting and rewards.
        			Screen2.sendDone = true;
        			Screen2.sendSuccess = true;
        			boolean flag = false;
        			// Fee mode 0: for item 4 (limit 2), the first send moves the count to 1 and
        			// prepares the next message; the second reaches 2, resets it to 0 and grants
        			// the reward.
        			if (GameMIDlet.sms.getFeeMode() == 0) {
        				sentCounts[selectedIndex]++;
        				if (sentCounts[selectedIndex] == sendLimits[selectedIndex]) {
        					sentCounts[selectedIndex] = 0;
        					flag = true;
        				} else {
        					// Below the limit, the screen is reset and the next message prepared,
        					// so the offer reappears with new counts instead of the success view.
        					Screen2.active = false;
        					Screen2.sending = false;
        					Screen2.sendDone = false;
        					Screen2.sendSuccess = false;
        					GameCanvas.smsScreen.prepareSms(selectedIndex);
        				}
        			} else {
        				flag = true;
        			}
        
        			// The reward runs once per completed purchase, chosen by item index.
        			if (flag) {
        				purchaseCounts[selectedIndex]++;
        				switch (selectedIndex) {
        				case 0:{
        					PlayerStats.gems += 15;
        				}
        					break;
        				case 1:
        					PlayerStats.gold += 10000;
        		    		break;
        				case 2:
							PlayerStats.gold += 4000;
							break;
        				case 3:
        		    		PlayerStats.gold += 5000;
        		    		byte[][] aBytes;
        		    		String[] text = {"按1号键开启"};
        		    		aBytes = Utils.encodeScript(text);
        		    		byte[][] b1;            		
        		    		(b1 = new byte[1][2+aBytes[0].length]) [0][0] = -7;
        		    		b1[0][1] = 0x00;
        		    		int j =2;
        		    		for(int i = 0 ; i<aBytes[0].length;i++){
        		    			b1[0][j++] = aBytes[0][i];
        		    		}
        		    		ScriptSystem.runScriptData(b1);            		    		
        		    		GameWorld.scriptFlag = 1;
        		    		break;
        				case 4:
        					// A fixed three-byte script row is run directly for item 4.
        					byte[][] x = (byte[][]) new byte[][]{new byte[3]};
        					x[0][0] = -42;
        					x[0][1] = 5;
        					x[0][2] = 0;
        					ScriptSystem.runScriptData(x);            		
        					GameWorld.scriptFlag = 1;
        					PlayerStats.gold += 10000;
        					break;
        				case 5:
        					PlayerStats.gold += 3000;
        					// Refills every hero's health, mana and rage to their maximums.
        					for (int i = 0; i < GameWorld.heroes.length; i++) {
        						GameWorld.heroes[i].health = GameWorld.heroes[i].maxHealth;
        						GameWorld.heroes[i].mana = GameWorld.heroes[i].maxMana;
        						GameWorld.heroes[i].rage = GameWorld.heroes[i].maxRage;
        					}
        
        					// Marks every battle unit alive again and restarts its animation at
        					// frame 0 with action 0.
        					for (int i = 0; i < BattleContext.units.length; i++) {
        						BattleContext.units[i].alive = true;
        						BattleContext.units[i].animFrame = 0;
        						BattleContext.units[i].setAction(0);
        					}
        					break;
        				case 6:
        					PlayerStats.gold += 3000;
        					// Runs battle event 43, switches BattleContext to mode 0 and closes
        					// this screen.
        					BattleContext.runEvent(43, BattleContext.game);
        					BattleContext.setMode(0);
        					Screen2.active = false;
        					break;
        				case 7:
        					PlayerStats.gold += 3000;
        					// Only the first hero in MainMenuScreen gains the 100 rage capacity;
        					// repeated purchases stack.
        					MainMenuScreen.heroes[0].maxRage += 100;
        					break;            		
        				}
        			}
        
        			// 保存购买次数与已发送次数
        			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        			// Writes 16 bytes to DataStore under key 3: for each item, its purchase count
        			// then its sent count, each narrowed to one byte.
        			DataOutputStream dataOutputStream = new DataOutputStream(
        					byteArrayOutputStream);
        
        			for (int i = 0; i < purchaseCounts.length; i++) {
        				try {
        					dataOutputStream
        							.writeByte((byte) purchaseCounts[i]);
        					dataOutputStream.writeByte((byte) sentCounts[i]);
        				} catch (IOException e) {
        					e.printStackTrace();
        				}
        			}
        
        			// Saved after every successful send, including the intermediate sends of a
        			// multi-message purchase, so partial progress is kept.
        			DataStore.write(3, byteArrayOutputStream.toByteArray());
        
        			try {
        				dataOutputStream.close();
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
        
        		} catch (Exception e) {
        			// Any exception in the try block, including one from reward or save code after
        			// the send, ends in the failure view with its retry prompt.
        			Screen2.sendDone = true;
        			Screen2.sendSuccess = false;
        		} finally {
        			try {
        				// The connection is closed whether sending succeeded or failed.
        				if (connection != null) {
        					connection.close();
        					connection = null;
        				}
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
        	}
            
        }.start();
    }
}
