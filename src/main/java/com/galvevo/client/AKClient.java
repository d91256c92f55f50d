/*
 * Swing window for sending hand-written protocol messages to an HTTP address and for timing
 * repeated sends. init builds one FlowLayout panel and wires the controls: the language list and
 * register button write a message into sendInfo, and the server list writes url. Submit
 * (actionPerformed) posts sendInfo once and shows the reply in resultInfo. The stress-test button
 * starts a thread whose run calls action, which posts the message count times. Bodies are UTF-8,
 * optionally passed through HTTPEncodeUtil.Encode before posting and Decode after. The counters
 * are static, so every instance and thread shares them; action zeroes them, reports them and
 * zeroes them again.
 */
package com.galvevo.client;

import com.galvevo.encode.HTTPEncodeUtil;
import com.galvevo.util.Client;

import java.awt.FlowLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.httpclient.Cookie;

/**
 * AK客户端模拟器
 */
public class AKClient extends JFrame implements ActionListener,Runnable{
	
public static final Map<Integer, Cookie[]> map=new HashMap<Integer, Cookie[]>();
	
	/**
	 * Static counters printed in the stress-test summary; this class only resets EXCEPTION_SUCCESS
	 * and EXCEPTION_FAIL, while FAIL is raised in action for each reply containing error.
	 */
	public static int EXCEPTION_SUCCESS = 0;
	public static int EXCEPTION_FAIL = 0;
	public static int FAIL = 0;
	
	/**
	 * Registration message with a #UUID# placeholder in mid; the register button shows it
	 * unchanged, and action sends a copy with the placeholder replaced by a fresh 32-character hex
	 * id.
	 */
	String rege="{'opcode':1, 'data':{'mid':'#UUID#', 'area':'其它','country':'中国','device':'iPhone3','deviceSystem':'iOS 4.x','downloadType':'AppStore','networkType':'WIFI','prisonBreak':'是','operator':'中国移动'}}";
	private static final long serialVersionUID = 1L;
	/**
	 * 发送请求按钮
	 */
	JButton send=new JButton("Submit");
	
	/**
	 * 测试注册按钮
	 */
	JButton reg=new JButton("测试注册");
	
	/**
	 * 压力测试按钮
	 *
	 */
	JButton test=new JButton("压力测试");
	
	/**
	 * 清空返回值按钮
	 */
	JButton reset=new JButton("清空返回值");
	
	/**
	 * 发送内容富文本框
	 */
	TextArea sendInfo=new TextArea(8,100);
	
	/**
	 * 接收返回内容富文本框
	 */
	TextArea resultInfo=new TextArea(8,100);
	
	/**
	 * label"地址"
	 */
	JLabel urlLabel=new JLabel("地址");

	/**
	 * 请求地址
	 */
	JTextField url=new JTextField(20);
	
	/**
	 * 压力测试循环次次数
	 */
	JTextField count=new JTextField(6);
	
	/**
	 * 语言转换参数的index下标
	 */
	int index=0;
	
	/**
	 * 语言转换下拉列表
	 */
	JComboBox languageJbox;
	
	/**
	 * 服务器地址下拉列表
	 */
	JComboBox serverJbox;
	
	/**
	 * 是否加密
	 */
	JComboBox encodeJbox;
	
	/**
	 * 语言列表，选中项的下标即请求中的language参数值
	 */
	String[] listName = new String[]{
			"默认为中文","中文",
			"英文","外语1",
			"外语2","外语3",
			"外语4","外语5",
			"外语6","外语7",
			"外语8","外语9",
			"外语10","外语11",
			"外语12","外语13"};
	/**
	 * 服务器端地址列表
	 */
	String[] fwqList ={"http://10.6.34.124:9090/AK/s","http://10.6.34.122:9090/AK/s"};
	/**
	 * 是否加密
	 */
	String[] sunfa = new String[]{"加密","不加密"};
	
	/**
	 * encode
	 */
	private static final String encoding = "utf-8"; 
	
	/**
	 * EXIT_ON_CLOSE ends the JVM when the window closes; init runs before setVisible so the panel
	 * is complete when first shown.
	 */
	public AKClient() {
		super("AK客户端模拟器");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(200,200, 800, 600);
		init();
		setVisible(true);
	}

	/**
	 * Adds components in order because FlowLayout places them left to right as added; the
	 * stress-test listener starts a new thread on each click, and all those threads share this
	 * frame's fields.
	 */
	public void init(){
		//设置初始地址
		url.setText("http://10.6.34.124:9090/AK/s");
		
		JPanel jp=new JPanel(new FlowLayout());
		
		//实例化语言转换下拉列表
		languageJbox=new JComboBox(listName);
		//实例化服务器地址下拉列表
		serverJbox=new JComboBox(fwqList);
		//实例化是否加密
		encodeJbox = new JComboBox(sunfa);
		
		jp.add(urlLabel);
		jp.add(url);
		jp.add(serverJbox);
		
		jp.add(languageJbox);
		jp.add(encodeJbox);
		jp.add(reg);
		
		//注册按钮事件
		reg.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
					sendInfo.setText(rege); //"测试注册"按钮返回协议显示在富文本框中
			}
		});
		//语言转换列表的点击事件
		languageJbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index 0 is the default-language entry and is sent as 1, the same as the second
				// entry; choosing the third entry gives {'opcode':107,'data':{'language':2}}.
				index = languageJbox.getSelectedIndex();
				if(index==0){
					index=1;
				}
				String ret="{'opcode':107,'data':{'language':"+index+"}}";			
				sendInfo.setText(ret);
			}
		});
		//服务器地址列表的点击事件，选中的地址填入地址栏
		serverJbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				url.setText((String) serverJbox.getSelectedItem());
			}
		});
		String dir = System.getProperty("user.dir");
		System.out.println(dir);
		// Reads AK_xieyi.txt from the working directory into a local map, which shadows the static
		// field map, and hands it with sendInfo and the panel to Client.create.
		Map<String,String> map = Client.read(dir+"//AK_xieyi.txt");
		Client.create(map, sendInfo,jp);
		
		send.addActionListener(this);
		
		test.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread(AKClient.this).start();
			}
		});
		reset.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
					resultInfo.setText("");
			}
		});
		// Added after the Client.create call, so anything that call adds to jp is placed before
		// the message area.
		jp.add(sendInfo);
		jp.add(send);
		jp.add(count);
		jp.add(test);
		jp.add(resultInfo);
		jp.add(reset);
		add(jp);
	}

	/**
	 * Posts the sendInfo text once to the address in url and shows the reply text in resultInfo;
	 * when a failure is caught, its message goes into sendInfo and resultInfo is set to an empty
	 * string.
	 */
	public void actionPerformed(ActionEvent e) {
		String buf = "";
		Client client = new Client();
		String info = sendInfo.getText();
		String iurl = url.getText();
		// Only the exact first entry of sunfa selects the encoded path; any other selection posts
		// plain bytes.
		String encode = (String) encodeJbox.getItemAt(encodeJbox.getSelectedIndex());
		
		if(info!=null&&!("").equals(info)&&iurl!=null&&!("").equals(iurl)) {
			if("加密".equals(encode)) {//加密请求
				byte[] abyte = null;
				try {
					// The JVM always supports UTF-8, so the empty catch is not reached and abyte
					// is not null.
					abyte = info.getBytes(encoding);
				} catch (UnsupportedEncodingException e1) {
				}
				// Output room is twice the input, so a 50-byte message gets a 100-byte buffer;
				// Encode returns how many bytes it wrote, and only those are copied into encoded.
				byte[] bbyte = new byte[abyte.length*2];
				
				try {
					int ret = HTTPEncodeUtil.Encode(abyte, abyte.length, bbyte, abyte.length*2);
					byte[] encoded = new byte[ret];
					System.arraycopy(bbyte, 0, encoded, 0, ret);
					byte[] r = client.doPost(iurl, encoded, true);
					//解密
					byte[] rbuf = new byte[r.length*100];
					// The decode buffer is a hundred times the reply size, for example 4,000 bytes
					// for a 40-byte reply, and only the rRet bytes Decode reports are kept.
					int rRet = HTTPEncodeUtil.Decode(r, r.length, rbuf, rbuf.length);
					byte[] rDecode = new byte[rRet];
					System.arraycopy(rbuf, 0, rDecode, 0, rRet);
					try {
						buf = new String(rDecode,encoding);
					} catch (UnsupportedEncodingException e1) {
					}
				} catch(Exception ee) {
					sendInfo.setText("加密 解密算法异常");
					ee.printStackTrace();
				}
			}else {//不加密请求
				byte[] by = null ;
				try {
					by = client.doPost(iurl, info.getBytes(encoding),false);
				} catch (UnsupportedEncodingException e1) {
					sendInfo.setText("UnsupportedEncodingException");
				}
				try {
					// If doPost returned null, this constructor throws NullPointerException, which
					// the catch below handles; buf stays empty, so resultInfo is cleared.
					buf = new String(by,encoding);
				} catch (UnsupportedEncodingException e1) {
					sendInfo.setText("UnsupportedEncodingException");
				}catch(Exception ee){
					sendInfo.setText("服务器端返回byte[] 数组为空");
				}
			}
			resultInfo.setText(buf);
		}else {
			resultInfo.setText("协议或地址不能为空");
		}
	}
	
	/**
	 * main方法，主方法启动客户端
	 * @param args
	 */
	public static void main(String[] args) {
		// Constructing the frame also shows it; main returns at once while the Swing event thread
		// keeps the program running.
		new AKClient();
	}

	/**
	 * Runs the full action loop, then sleeps 10 ms before the thread ends; the sleep does not
	 * space out the individual requests.
	 */
	@Override
	public void run() {
		action();
		
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the current message count times in sequence, re-reading sendInfo, url and the encode
	 * choice on every pass, then writes the total time, average time and counters into resultInfo.
	 */
	public void action() {
		int countNum = 0;
		if(null != count.getText() && !"".equals(count.getText())){
			// Integer.parseInt throws NumberFormatException for non-numeric text, which ends the
			// action with no summary.
			countNum = Integer.parseInt(count.getText());
		}else{
			resultInfo.setText("请输入压力测试次数");
			return;
		}
		// Zero is refused here because the average below divides by countNum.
		if(0 == countNum) {
			resultInfo.setText("测试次数不能为0");
			return;
		}
		long begin = System.currentTimeMillis();
		// The connection counters, which Submit also raises, are cleared before the run. All are
		// cleared again after the summary.
		EXCEPTION_SUCCESS = 0;
		EXCEPTION_FAIL = 0;
		for(int i = 0;i<countNum;i++) {
			String buf = "";
			Client client = new Client();
			String info = sendInfo.getText();
			String iurl = url.getText();
			String encode = (String) encodeJbox.getItemAt(encodeJbox.getSelectedIndex());
			if(info!=null&&!("").equals(info)&&iurl!=null&&!("").equals(iurl)) {

				String infoRep = info;
				if(info.contains("#UUID#")){
					// A UUID such as 123e4567-e89b-12d3-a456-426614174000 splits into five groups
					// that join to 32 hex characters; the placeholder is filled in rege, so when
					// sendInfo contains #UUID# the registration template is sent rather than the
					// edited text.
					String [] str = UUID.randomUUID().toString().split("-");
					String stri = str[0]+str[1]+str[2]+str[3]+str[4];
					infoRep = rege.replace("#UUID#", stri);
				}
				
				if("加密".equals(encode)) {//加密请求
					byte[] abyte = null;
					try {
						abyte = infoRep.getBytes(encoding);
					} catch (UnsupportedEncodingException e) {
					}
					byte[] bbyte = new byte[abyte.length*2];
					
					try {
						//加密
						int ret = HTTPEncodeUtil.Encode(abyte, abyte.length, bbyte, abyte.length*2);
						byte[] encoded = new byte[ret];
						System.arraycopy(bbyte, 0, encoded, 0, ret);
						
						byte[] r = client.doPost(iurl, encoded,true);
						//解密
						byte[] rbuf = new byte[5*1024*1024];//解密出来的原始数据
						// rbuf holds 5 MB, but Decode is told the capacity is twice the reply
						// length, so at most 2,000 bytes are written for a 1,000-byte reply.
						int rRet = HTTPEncodeUtil.Decode(r, r.length, rbuf, r.length*2);
						byte[] rDecode = new byte[rRet];
						System.arraycopy(rbuf, 0, rDecode, 0, rRet);
						try {
							buf = new String(rDecode,encoding);
						} catch (UnsupportedEncodingException e) {
						}
					} catch(Exception ee) {
						resultInfo.setText("加密 解密算法异常");
						ee.printStackTrace();
					}
				}else {//不加密请求
					byte[] by = null ;
					try {
						by = client.doPost(iurl, infoRep.getBytes(encoding),false);
					} catch (UnsupportedEncodingException e1) {
						resultInfo.setText("UnsupportedEncodingException");
					}
					try {
						buf = new String(by,encoding);
					} catch (UnsupportedEncodingException e1) {
						resultInfo.setText("UnsupportedEncodingException");
					}catch(Exception ee){
						resultInfo.setText("服务器端返回byte[] 数组为空");
					}
				}
				// Only a reply containing error or Error counts; an empty buf left after a caught
				// exception does not.
				if(buf.contains("error")||buf.contains("Error")) {
					FAIL++;
				}
			}else {
				resultInfo.setText("协议或地址不能为空");
			}
		}
		long end = System.currentTimeMillis();
		// The average uses integer division, so 1,050 ms over 100 sends shows 10 ms.
		String res = "总时间:"+(end-begin)+"毫秒"+"\n"
						+"平均时间:"+(end-begin)/countNum+"毫秒"+"\n"
						+"连接成功次数:"+EXCEPTION_SUCCESS+"\n"
						+"连接失败次数:"+EXCEPTION_FAIL+"\n"
						+"返回error次数"+FAIL;
		resultInfo.setText(res);
		EXCEPTION_SUCCESS = 0;
		EXCEPTION_FAIL = 0;
		FAIL = 0;
	}
}
