/*
 * Wraps every request the reader app makes to the light-novel site behind one shared
 * ServerManager. Each public entry point starts a worker Thread that fetches a page or posts a
 * form with Apache HttpClient, then reports back through a listener callback on that worker
 * thread. Most pages are HTML scraped line by line: the code matches fixed markup fragments and
 * splits at quotes, tabs and tags until it reaches a line equal to </html>. Login and favourite
 * changes read a JSON reply instead. Results land in the public lists, storeSerie and the status
 * flags, which callers read after the success callback. The cookie store kept by a successful
 * login is what the favourite threads send, so login comes first.
 */
package Server;

import Module.Book;
import Module.Chapter;
import Module.Serie;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerManager {
	/**
	 * Filled page by page by HomePageThread and trimmed by DeleteCollectThread. Logout and a
	 * successful add replace it with a new empty list, so the next home-page load starts over.
	 */
	public ArrayList<Book> favorBookList = new ArrayList<Book>();
	/**
	 * Only FrontPageThread adds to this list and the next three, one list for each headed section
	 * of the touch front page; each run appends to them.
	 */
	public ArrayList<Serie> animationList = new ArrayList<Serie>();
	public ArrayList<Book> newestBookList = new ArrayList<Book>();
	public ArrayList<Serie> topList = new ArrayList<Serie>();
	public ArrayList<Serie> recommandList = new ArrayList<Serie>();
	/**
	 * search() swaps in a fresh list before each search thread starts, and the thread then adds
	 * one Book per result link.
	 */
	public ArrayList<Book> searchResultList = new ArrayList<Book>();
	/**
	 * Filled by IndexThread; each Serie carries the section header it appeared under.
	 */
	public ArrayList<Serie> indexList = new ArrayList<Serie>();
	
	/**
	 * Replaced at the start of every SerieThread run and read by callers after GetSerieSuccess.
	 */
	public Serie storeSerie;
	/**
	 * Null until a login succeeds and null again after Logout; the home-page, add and delete
	 * threads install it into their own clients.
	 */
	private CookieStore cookies;
	/**
	 * Set when a login reply's message is anything other than the text "null".
	 */
	public boolean status = false;
	/**
	 * Set after a full front-page scan, before FrontPageReceive is called.
	 */
	public  boolean frontPageStatus = false;
	/**
	 * Set after all favourite pages are loaded; cleared by Logout and by a successful add.
	 */
	public  boolean homePageStatus = false;
	public  boolean indexStatus = false;
	
	// The system property novelreader.site points the app at another copy of the site (the stand-in).
	public static final String MAINSERVER = System.getProperty("novelreader.site", "http://lknovel.lightnovel.cn/");
	/**
	 * Book, vollist, view, booklist and series_index pages are resolved against this prefix, and
	 * several scrapers recognise links by testing for it verbatim.
	 */
	public static final String WEBSITE = MAINSERVER + "touch/";
	private static ServerManager instance=null;
	private final static String TAG = "ServerManager";
	
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * caller shares its lists, flags and cookies.
	 */
	public static ServerManager getInstance(){
		if(instance ==null){
			instance = new ServerManager();}
		return instance;	
	}
	
	/**
	 * Clears only local login state and the favourites, without sending a request; front-page and
	 * index data are kept.
	 */
	public void Logout(){
		status = false;
		homePageStatus = false;
		favorBookList = new ArrayList<Book>();
		cookies = null;
	}
	//--------------------Listener------------------------
	//登录
	public void loginProcess(String Username,String Password,int Safe,
			String Answer,LoginListener delegate){
		// Returns at once; LoginSuccessful or LoginFail is called later from the new thread.
		LoginThread loginthread=new LoginThread(Username, Password, Safe, Answer, delegate);
		loginthread.start();
	}
	
	//--------------------Thread--------------------------
	
	//登录
	class LoginThread extends Thread{
		private LoginListener delegate;
		private String Username;
		private String Password;
		private int Safe;
		private String Answer;
		
		public LoginThread(String username, String password, int safe, String answer, LoginListener del) {
			Username = username;
			Password = password;
			Safe = safe;
			Answer = answer;
			delegate = del;
		}
		
		public void run(){
			// With Safe equal to 0, any answer passed in is dropped and an empty answer field is
			// sent.
			if (Safe == 0) {
				Answer = "";
			}
			String result;
			StringBuilder builder = new StringBuilder();   
	        HttpClient client = new DefaultHttpClient(); 
	        String url = MAINSERVER+ "main/user_login_withQuestion";
	        HttpPost post = new HttpPost(url);   
	        try {   
	        	List<NameValuePair> querys = new ArrayList<NameValuePair>(2);
				// An empty user name or password skips the request and reports failure straight
				// away.
				if(Username.length()!=0&&Password.length()!=0){
					// The user name and answer are URL-encoded here and then again by
					// UrlEncodedFormEntity, while the password goes through only the entity's
					// encoding; for example, a space in the user name arrives as %2B-style double
					// encoding rather than +.
					querys.add(new BasicNameValuePair("user_name",URLEncoder.encode(Username, "utf-8")));
					querys.add(new BasicNameValuePair("pass_word", Password));
					querys.add(new BasicNameValuePair("questionid", Integer.toString(Safe)));
					querys.add(new BasicNameValuePair("answer", URLEncoder.encode(Answer, "utf-8")));
					post.setEntity(new UrlEncodedFormEntity(querys));	
					HttpResponse response = client.execute(post);   
					BufferedInputStream ins = new BufferedInputStream(response.getEntity().getContent());
			        InputStreamReader isr = new InputStreamReader(ins,"UTF-8");
			        BufferedReader reader = new BufferedReader(isr);
			        String line = null;   
			        while ((line = reader.readLine()) != null) {   
			            builder.append(line);   
			        } 
			        // The body lines are joined without separators and parsed as one JSON object;
			        // a missing message key throws and ends in LoginFail.
			        JSONObject json = new JSONObject(builder.toString());
	    	        result = json.getString("message");
	    	        // getString yields the four-character text "null" for a JSON null, so only
	    	        // that value counts as failure.
	    	        if(!"null".equals(result)){
	    	        	status = true;
	    	        	// Keeps this client's cookie store, which now holds the session cookies,
	    	        	// for later requests.
	    	        	cookies = ((AbstractHttpClient)client).getCookieStore();
	    	        	delegate.LoginSuccessful();
		    	    }else{delegate.LoginFail();}   					        
				}else{delegate.LoginFail();}						
			}catch (Exception e) {
				delegate.LoginFail();
	        	Log.e("asdas",e.getMessage());     
	        }   		      
		}
	}
	
	//获得首页收藏
	public void GetHomePage(FavorListener delegate){
		HomePageThread homepagethread=new HomePageThread(delegate);
		homepagethread.start();
	}
		
	//获取前段页面
	public void getFrontPage(FrontPageListener delegate){
		FrontPageThread frontpagethread=new FrontPageThread(delegate);
		frontpagethread.start();		
	}
	//获取小说信息
	public void getNovel(NovelListener delegate,String Url){
		NovelThread novelthread = new NovelThread(delegate,Url);
		novelthread.start();
	}
	//获取丛书信息
	public void getSerie(SerieListener delegate,String Url){
		SerieThread seriethread = new SerieThread(delegate,Url);
		seriethread.start();
	}
	//搜索小说
	public void search(SearchListener delegate,String keyWord){
		// The list is replaced before the thread starts so that results from an earlier search are
		// not mixed in.
		searchResultList = new ArrayList<Book>();
		searchThread searchthread = new searchThread(delegate,keyWord);
		searchthread.start();
	}
	public void getIndex(IndexListener delegate){
		IndexThread indexthread = new IndexThread(delegate);
		indexthread.start();
	}
	//添加收藏
	public void addCollect(Book book, FavorAddListener delegate){
		AddCollectThread addcollectthread = new AddCollectThread(book, delegate);
		addcollectthread.start();
	}
	//删除收藏
	public void deleteCollect(String Bookid, FavorDeleteListener delegate){
		DeleteCollectThread deletecollectthread = new DeleteCollectThread(Bookid, delegate);
		deletecollectthread.start();
	}
	
	//------------------------私有方法-------------------------
	
	private Book getBookDetail(String url){
		String[] strarray;
    	String[] subArray;
		Book book = new Book();
		book.url = url;
		book.chapters = new ArrayList<Chapter>();
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			InputStream ins = response.getEntity().getContent();
			BufferedInputStream bis = new BufferedInputStream(ins);
			InputStreamReader isr = new InputStreamReader(bis,"UTF-8");
			BufferedReader in=new BufferedReader(isr);
			String temp = in.readLine();
			while(!temp.equals("</html>")){
				// The series link is the text between the first <a href=" and the next quote.
				if(temp.indexOf("<a href=\""+WEBSITE+"vollist/")!=-1){
					book.serieUrl = temp.split("<a href=\"")[1].split("\"")[0];
				}
				// The first quoted value on the line is the cover path, appended to MAINSERVER.
				if(temp.indexOf("<img src=\"/cover/image")!=-1){
					strarray = temp.split("\"");
					book.image = MAINSERVER+ strarray[1];
				}
				// Takes the text after the first '>' up to the next '<' and drops every &nbsp; by
				// splitting and concatenating; for example, <h3>A&nbsp;B</h3> appends "AB" to
				// name.
				if(temp.indexOf("<h3>")!=-1){
					strarray = temp.split(">");
    	        	subArray = strarray[1].split("<");
    	        	strarray = subArray[0].split("&nbsp;");
    	        	for(int i=0;i<strarray.length;i++){
    	        	book.name += strarray[i];}
				}
				// For each labelled row, the value is the text between the label cells and
				// </td></tr>. An empty cell leaves the field unchanged: the remainder "</td></tr>"
				// splits into an empty array, so length is 0.
				if(temp.indexOf("<tr><td>标题：</td><td>")!=-1){
					strarray = temp.split("<tr><td>标题：</td><td>");
					subArray = strarray[1].split("</td></tr>");
					if(subArray.length!=0){
						book.title = subArray[0];
					}
				}
				if(temp.indexOf("<tr><td>作者：</td><td>")!=-1){
					strarray = temp.split("<tr><td>作者：</td><td>");
					subArray = strarray[1].split("</td></tr>");
					if(subArray.length!=0){
						book.author = subArray[0];
					}
				}
				if(temp.indexOf("<tr><td>插画：</td><td>")!=-1){
					strarray = temp.split("<tr><td>插画：</td><td>");
					subArray = strarray[1].split("</td></tr>");
					if(subArray.length!=0){
						book.illustrator = subArray[0];
					}
				}
				if(temp.indexOf("<tr><td>出版：</td><td>")!=-1){
					strarray = temp.split("<tr><td>出版：</td><td>");
					subArray = strarray[1].split("</td></tr>");
					if(subArray.length!=0){
						book.publisher = subArray[0];
					}
				}
				if(temp.indexOf("<tr><td>浏览：</td><td>")!=-1){
					strarray = temp.split("<tr><td>浏览：</td><td>");
					subArray = strarray[1].split("</td></tr>");
					if(subArray.length!=0){
						// Non-numeric view text throws NumberFormatException here, which is not
						// caught in this method.
						book.views = Integer.parseInt(subArray[0]);
					}
				}
				// If </td></tr> is on the same line, the abstract is the text before it, or 暂无
				// when that text is empty, and no further lines are read. Otherwise, the rest of
				// the line is kept and the loop below keeps reading. When the marker ends the
				// line, split drops the trailing empty piece, length is 1, and the abstract starts
				// on the next line.
				if(temp.indexOf("<tr><td valign=\"top\">简 介:</td><td>")!=-1){
					strarray = temp.split("<tr><td valign=\"top\">简 介:</td><td>");
    	        	boolean searchFinish = true;
    	        	String abstractLine;
    	        	if(strarray.length!=1){
    	        		abstractLine = strarray[1];
    	        		if(abstractLine.indexOf("</td></tr>")!= -1){
    	        			subArray = abstractLine.split("</td></tr>");
    	        			if(subArray.length!=0){
    	        				book.abstruct = subArray[0];
    	        			}
    	        			else{
    	        				book.abstruct ="暂无";
    	        			}
    	        			searchFinish = false;
    	        		}
    	        		else{
    	        			book.abstruct=abstractLine;
    	        		}      	        		
    	        	}
					// the abstract may continue over several lines until the closing cell
					while(searchFinish){
						// These reads advance the shared reader, so the outer loop resumes after
						// the abstract's closing line.
						abstractLine = in.readLine();
						if(abstractLine.indexOf("</td></tr>") != -1){
							subArray = abstractLine.split("</td></tr>");
							if(subArray.length!=0){
								book.abstruct += ("\n"+subArray[0]);
							}
							else{
								book.abstruct +="";
							}
							break;
						}
						else{
							book.abstruct += ("\n"+abstractLine);
						}
					}
				}
				// A chapter link's path after ../view is rebased onto WEBSITE; for example,
				// href="../view/123.html" becomes WEBSITE+"/view/123.html". The next two lines are
				// consumed, and their eighth tab-separated fields (index 7), joined with a space,
				// form the title, so the page's exact tab indentation matters.
				if(temp.indexOf("<a href=\"../view/")!= -1){
	   				Chapter chapter = new Chapter();
	   				strarray = temp.split("\"");
	   				subArray = strarray[1].split("../view");
	   				chapter.url = WEBSITE+"/view"+subArray[1];
	   				temp = in.readLine();
	   				strarray = temp.split("	");
	   				temp = in.readLine();
	   				subArray = temp.split("	");
	   				chapter.title = strarray[7]+" "+ subArray[7];
	   				book.chapters.add(chapter);
	   			}
				temp = in.readLine();
   			}
			// Reached only when the scan completes; the early-exit paths skip it.
			httpclient.getConnectionManager().shutdown();
		}catch (MalformedURLException e) {
			Log.e("ServerManagerxxx", e.getMessage());
			} 
		  catch (IOException e) {
			  Log.e("ServerManagerxxx", e.getMessage());
		  }
		return book;		
	}
	
	
	//获取首页收藏
	class HomePageThread extends Thread{
		private FavorListener delegate;

		public HomePageThread(FavorListener del){
			delegate = del;
		}
		@Override
		public void run() {
			boolean t = true;
			int page = 0;
			try{
			while(t){
				HttpClient httpclient = new DefaultHttpClient();
		    	((AbstractHttpClient)httpclient).setCookieStore(cookies);
		    	HttpResponse response = httpclient.execute(new HttpGet(MAINSERVER+"user/get_user_favourite/"+page));
		    	InputStream ins = response.getEntity().getContent();
		    	BufferedInputStream bis = new BufferedInputStream(ins);
		    	InputStreamReader isr = new InputStreamReader(bis,"UTF-8");
		    	BufferedReader in=new BufferedReader(isr);
		    	String temp = in.readLine();
		    	// Only the first response line is parsed, so the JSON must arrive on one line.
		    	JSONObject json = new JSONObject(temp);
		    	JSONArray array = json.getJSONArray("list");
		    	if(array.length()!=0){
		    		for (int i = 0; i < array.length(); i++) {   		          
		    			JSONObject o = array.getJSONObject(i);   
		    			// vol_id names the book page; for example, vol_id 42 fetches
		    			// WEBSITE+"book/42.html".
		    			Book book = getBookDetail(WEBSITE+"book/"+ o.get("vol_id")+".html");
		    			// The favourite's own id, not vol_id, is stored as bookid;
		    			// DeleteCollectThread sends and matches this value.
		    			book.bookid = o.get("id").toString();
		    			favorBookList.add(book);
		    		}
		    		page++;
		    	}
		    	else{
		    		t = false;
		    	}		    	
			}
			// The callback runs before homePageStatus is set, so code inside GetFavorSuccess still
			// reads false. On failure, books added from earlier pages stay in favorBookList.
			delegate.GetFavorSuccess();
			homePageStatus = true;
			}catch(Exception e){
	        	delegate.GetFavorFail();
	        	Log.e("asdas",e.getMessage());     
			}
		}
	}
	//获取启动首页
	class FrontPageThread extends Thread{
		FrontPageListener delegate;
		FrontPageThread(FrontPageListener del){
			delegate = del;
		}
		public void run(){
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(new HttpGet(WEBSITE));
		    	InputStream ins = response.getEntity().getContent();
		    	BufferedInputStream bis = new BufferedInputStream(ins);
		    	InputStreamReader isr = new InputStreamReader(bis,"UTF-8");
		    	BufferedReader in=new BufferedReader(isr);
		    	String temp = in.readLine();
		    	while(!temp.equals("</html>")){		    		
						// For each animation link, the url is the first quoted value, and the name
						// is the fourth tab field (index 3) of the following line.
						if (temp.indexOf("<h3>轻小说动画化</h3>") != -1) {
							while (temp.indexOf("</div>") == -1) {
								if (temp.indexOf("<a href=\"") != -1) {
									Serie serie = new Serie();
									serie.url = temp.split("\"")[1];
									serie.name = in.readLine().split("	")[3];
									animationList.add(serie);
								}
								temp = in.readLine();
							}
						}
						if (temp.indexOf("<h3>轻小说最新发布") != -1) {
							// Skips the heading line itself; each book link then triggers a full
							// getBookDetail fetch.
							temp = in.readLine();
							while (temp.indexOf("</div>") == -1) {
								if (temp.indexOf("<a href=\"") != -1) {
									String[] strarray = temp.split("\"");
									Book book = getBookDetail(strarray[1]);
									newestBookList.add(book);
								}
								temp = in.readLine();
							}
						}
						if (temp.indexOf("<h3>轻小说点击排行</h3>") != -1) {
							while (temp.indexOf("</div>") == -1) {
								if (temp.indexOf("<a href=\"") != -1) {
									Serie serie = new Serie();
									serie.url = temp.split("\"")[1];
									// The line after the link is discarded; the name is the text
									// after the first 、 up to the next tab, so "\t1、Title\t"
									// yields "Title".
									in.readLine();
									temp = in.readLine();
									serie.name = temp.split("、")[1].split("	")[0];
									topList.add(serie);
								}
								temp = in.readLine();
							}
						}
						if (temp.indexOf("<h3>轻小说推荐</h3>") != -1) {
							while (temp.indexOf("</div>") == -1) {
								if (temp.indexOf("<a href=\"") != -1) {

									Serie serie = new Serie();
									serie.url = temp.split("\"")[1];
									temp = in.readLine();
									// The name is the fifth tab field (index 4) up to the first
									// '<'.
									serie.name = temp.split("	")[4].split("<")[0];
									recommandList.add(serie);
								}
								temp = in.readLine();
							}
						}
						// After a section, temp holds its </div> line, and this read moves past
						// it.
						temp = in.readLine();

				}
			frontPageStatus = true;	
			delegate.FrontPageReceive();
			} catch (MalformedURLException e) {
				Log.e("ServerManagerxxx", e.getMessage());
				delegate.FrontPageError();
			} 
		  catch (Exception e) {
			  Log.e("ServerManagerxxx", e.getMessage());
			  delegate.FrontPageError();
		  }	

		}
	}
	//获取小说
	class NovelThread extends Thread{
		NovelListener delegate;
		String Url;
		NovelThread(NovelListener del,String url){			
			delegate = del;
			Url = url;
		}
		public void run(){
			Chapter chapter = new Chapter();
			chapter.url = Url;
			chapter.txt = "";
			String[] strarray;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(new HttpGet(Url));
		    	InputStream ins = response.getEntity().getContent();
		    	BufferedInputStream bis = new BufferedInputStream(ins);
		    	InputStreamReader isr = new InputStreamReader(bis,"UTF-8");
		    	BufferedReader in=new BufferedReader(isr);
		    	String temp = in.readLine();
		    	while(!temp.equals("</html>")){
					if (temp.indexOf("class=\"ui-line\"") != -1) {
						if (temp.indexOf("data-original=\"/illustration/image/") != -1) {
							strarray = temp.split("data-original=\"");
							strarray = strarray[1].split("\"");
							// substring(1) drops the leading slash, so
							// data-original="/illustration/image/x.jpg" becomes <img
							// src="MAINSERVER + illustration/image/x.jpg" />.
							chapter.txt += ("\n<img src=\"" + MAINSERVER + strarray[0].substring(1) + "\" />");
						} else {
							strarray = temp.split("class=\"ui-line\">");
							strarray = strarray[1].split("<");
							chapter.txt += ("\n" + strarray[0]);
						}
					}
					temp = in.readLine();
				}
				delegate.GetNovelSuccess(chapter);
			} catch (MalformedURLException e) {
				Log.e("ServerManagerxxx", e.getMessage());
				delegate.GetNovelFail();
			} 
		  catch (Exception e) {
			  Log.e("ServerManagerxxx", e.getMessage());
			  delegate.GetNovelFail();
		  }
		}
	}
	//获取丛书
	class SerieThread extends Thread{
		SerieListener delegate;
		String Url;
		SerieThread(SerieListener del,String url){
			delegate = del;
			Url = url;
		}
		public void run() {
			storeSerie = new Serie();
			storeSerie.books=new ArrayList<Book>();
			String[] strarray=new String[0];
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(new HttpGet(Url));
		    	InputStream ins = response.getEntity().getContent();
		    	BufferedInputStream bis = new BufferedInputStream(ins);
		    	InputStreamReader isr = new InputStreamReader(bis,"UTF-8");
		    	BufferedReader in=new BufferedReader(isr);
		    	String temp = in.readLine();
		    	
		    	while(!temp.equals("</html>")){
					if (temp.indexOf("<h3>") != -1) {
						strarray = temp.split(">");
						strarray = strarray[1].split("<");
						storeSerie.name = strarray[0];
					}
					if (temp.indexOf("<a href=\""+WEBSITE+"book/") != -1) {
						strarray = temp.split("<a href=\"");
						strarray = strarray[1].split("\"");
						Book book = getBookDetail(strarray[0]);
						storeSerie.books.add(book);
					}
					temp = in.readLine();
				}
			delegate.GetSerieSuccess();
			} catch (MalformedURLException e) {
				Log.e("ServerManagerxxx", e.getMessage());
				delegate.GetSerieFail();
			} 
		  catch (Exception e) {
			  Log.e("ServerManagerxxx", e.getMessage());
			  delegate.GetSerieFail();
		  }
		}
	}
	/**
	 * Searches by placing the keyword in the booklist path and fetching every book link on the
	 * result page through getBookDetail.
	 */
	class searchThread extends Thread{
		SearchListener delegate;
		String keyWord;
		searchThread(SearchListener del,String key){
			delegate = del;
			keyWord = key;
		}
		public void run() {
		try {
				HttpClient httpclient = new DefaultHttpClient();
				// URLEncoder produces + for spaces, which only means a space in query strings, so
				// it is turned into %20 for the path; "a b" becomes "a%20b".
				HttpResponse response = httpclient.execute(new HttpGet(WEBSITE+"booklist/"+URLEncoder.encode(keyWord, "utf-8").replace("+", "%20")+".html"));
		    	InputStream ins = response.getEntity().getContent();
		    	BufferedInputStream bis = new BufferedInputStream(ins);
		    	InputStreamReader isr = new InputStreamReader(bis,"UTF-8");
		    	BufferedReader in=new BufferedReader(isr);
		    	String temp = in.readLine();
		    	while(!temp.equals("</html>")){
					if (temp.indexOf("<a href=\""+WEBSITE+"book/") != -1) {
						String[] strarray=temp.split("<a href=\"");
						strarray = strarray[1].split("\"");
						Book book = getBookDetail(strarray[0]);
						searchResultList.add(book);
					}
					temp = in.readLine();
				}
			delegate.SearchSuccess();
			} catch (MalformedURLException e) {
				Log.e("ServerManagerxxx", e.getMessage());
				delegate.SearchFail();
			} 
		  catch (Exception e) {
			  Log.e("ServerManagerxxx", e.getMessage());
			  delegate.SearchFail();
		  }
		}
	}
	
	/**
	 * Reads the series index, which the page holds on one line two lines after the main-concept
	 * div. It splits that line at <ul>, <li> and </li> tags. A piece with <h3> sets the current
	 * header, and each piece with a link becomes a Serie tagged with the latest header.
	 */
	class IndexThread extends Thread{
		IndexListener delegate;
		IndexThread(IndexListener del){
			delegate = del;
		}
		public void run() {
			String header="";
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(new HttpGet(WEBSITE+"series_index.html"));
		    	InputStream ins = response.getEntity().getContent();
		    	BufferedInputStream bis = new BufferedInputStream(ins);
		    	InputStreamReader isr = new InputStreamReader(bis,"UTF-8");
		    	BufferedReader in=new BufferedReader(isr);
		    	String temp = in.readLine();
		    	String[] strarray;
		    	String[] subArray;
		    	while(!temp.equals("</html>")){
					if (temp.indexOf("<div id=\"main-concept\">") != -1) {
						temp = in.readLine();
						temp = in.readLine();
						strarray=temp.split("<((/?li)|(ul))>");
						for(int i =0; i< strarray.length;i++){
							temp = strarray[i];
							if(temp.indexOf("<h3>")!= -1){
								subArray = temp.split("<h3>");
								subArray = subArray[1].split("</h3>");
								header = subArray[0];
							}
							if(temp.indexOf("<a href=\"")!= -1){
								Serie serie = new Serie();
								subArray = temp.split("<a href=\"");
								serie.url= subArray[1].split("\"")[0];
								// The name is the text after target="_blank"> up to the next '<'.
								serie.name=temp.split("target=\"_blank\">")[1].split("<")[0];
								serie.header = header;
								indexList.add(serie);
							}
						}
					}
					temp = in.readLine();
				}
			// As with the home page, the callback runs before indexStatus is set.
			delegate.GetIndexSuccess();
			indexStatus = true;
			} catch (MalformedURLException e) {
				Log.e("ServerManagerIndex", e.getMessage());
				delegate.GetIndexFail();
			} 
		  catch (Exception e) {
			  Log.e("ServerManagerIndex", e.getMessage());
			  delegate.GetIndexFail();
		  }
		}
	}
	//增加收藏
	class AddCollectThread extends Thread{
		private Book book;
		private FavorAddListener delegate;
		public AddCollectThread(Book book1,FavorAddListener del){
			book = book1;
			delegate = del;			
		}
		public void run(){
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient(); 
			String url = MAINSERVER+"main/add_favourite";
			HttpPost post = new HttpPost(url);  
			// book.url must look like WEBSITE+"book/<id>.html"; for example, ".../book/42.html"
			// gives vol_id "42". split treats its arguments as regular expressions, so the '.' in
			// ".html" matches any character.
			String bookid = book.url.split(WEBSITE+"book/")[1].split(".html")[0];	
			try {
				List<NameValuePair> querys = new ArrayList<NameValuePair>(1);
				querys.add(new BasicNameValuePair("vol_id", bookid));
				post.setEntity(new UrlEncodedFormEntity(querys));   
				((AbstractHttpClient)client).setCookieStore(cookies);
				HttpResponse response = client.execute(post);   
				BufferedInputStream ins = new BufferedInputStream(response.getEntity().getContent());
			    InputStreamReader isr = new InputStreamReader(ins,"UTF-8");
			    BufferedReader reader = new BufferedReader(isr);
			    String line = null;   
			    while ((line = reader.readLine()) != null) {   
			        builder.append(line);   
			    } 
			    JSONObject json = new JSONObject(builder.toString());
			    // When message is true, the cached favourites and homePageStatus are reset so the
			    // next home-page load refetches. When it is false, a fav_state of 1 means the book
			    // was already added. A message that is not a boolean throws and ends in
			    // FavorAddFail.
			    if (json.getBoolean("message") == true) {
					delegate.FavorAddSuccess();
					homePageStatus = false;
					favorBookList = new ArrayList<Book>();
				} else {
					if (json.getInt("fav_state") == 1) {
						delegate.FavorAlreadyAdd();
					} else {
						delegate.FavorAddFail();
					}
				}						
			}catch (Exception e) {
				delegate.FavorAddFail();
	        	Log.e("CollectAddError",e.getMessage());     
	        }   
	    }
	}
	//删除收藏
	class DeleteCollectThread extends Thread{
		private String Bookid;
		private FavorDeleteListener delegate;
		public DeleteCollectThread(String id,FavorDeleteListener del){
			Bookid = id;
			delegate = del;
		}
		public void run(){
			String result;
			StringBuilder builder = new StringBuilder();   
	        HttpClient client = new DefaultHttpClient(); 
	        String url = MAINSERVER+"user/delete_user_favourite";
	        HttpPost post = new HttpPost(url);   
	        try {   
	        	List<NameValuePair> querys = new ArrayList<NameValuePair>(1);
				querys.add(new BasicNameValuePair("fav_id",Bookid));
				post.setEntity(new UrlEncodedFormEntity(querys));   
				((AbstractHttpClient)client).setCookieStore(cookies);
				HttpResponse response = client.execute(post);   
				BufferedInputStream ins = new BufferedInputStream(response.getEntity().getContent());
		        InputStreamReader isr = new InputStreamReader(ins,"UTF-8");
		        BufferedReader reader = new BufferedReader(isr);
		        String line = null;   
		        while ((line = reader.readLine()) != null) {   
		            builder.append(line);   
		        } 
		        JSONObject json = new JSONObject(builder.toString());
		        result = json.getString("message");
		        if(result.equals("success")){
		        	int i = 0;
		        	for(Book b : favorBookList){
		        		if(b.bookid.equals(Bookid)){
		        			// The index counted alongside the for-each locates the book, and the
		        			// break right after remove stops the iteration over a list that has
		        			// just changed size.
		        			favorBookList.remove(i);
		        			break;
		        		}
		        		i++;
		        	}
        			delegate.FavorDeleteSuccess();
		    	}else{
		    		delegate.FavorDeleteFail();
		    	}
	        } catch (Exception e) {
	        	delegate.FavorDeleteFail();
	        	Log.e("CollectDeleteError",e.getMessage());     
	        }   	    	
		}
	}
	//获取小说全部章节
	public void GetAllChapters(GetAllChaptersListener delegate, Book book) {
		GetAllChaptersThread thread = new GetAllChaptersThread(delegate, book);
		thread.start();
	}
	class GetAllChaptersThread extends Thread{
		private Book book;
		private GetAllChaptersListener delegate;
		GetAllChaptersThread(GetAllChaptersListener del,Book book){
			delegate = del;
			this.book = book;
		}
		/**
		 * Each chapter is fetched into a new Chapter that copies url, title, process and num. The
		 * first failure reports GetAllChaptersFail and returns, leaving book.chapters as it was.
		 * Only when all chapters succeed is the list replaced and the book passed to the success
		 * callback.
		 */
		public void run() {
			ArrayList<Chapter> cList = new ArrayList<Chapter>();
			for(Chapter chapter:book.chapters){
				Chapter newChapter = new Chapter();
				newChapter.url = chapter.url;
				newChapter.txt = "";
				newChapter.title = chapter.title;
				newChapter.process = chapter.process;
				newChapter.num = chapter.num;
				String[] strarray;
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(new HttpGet(chapter.url));
			    	InputStream ins = response.getEntity().getContent();
			    	BufferedInputStream bis = new BufferedInputStream(ins);
			    	InputStreamReader isr = new InputStreamReader(bis,"UTF-8");
			    	BufferedReader in=new BufferedReader(isr);
			    	String temp = in.readLine();
			    	while(!temp.equals("</html>")){
						if (temp.indexOf("class=\"ui-line\"") != -1) {
							if (temp.indexOf("data-original=\"/illustration/image/") != -1) {
								strarray = temp.split("data-original=\"");
								strarray = strarray[1].split("\"");
								newChapter.txt += ("\n<img src=\"" + MAINSERVER + strarray[0].substring(1) + "\" />");
							} else {
								strarray = temp.split("class=\"ui-line\">");
								strarray = strarray[1].split("<");
								newChapter.txt += ("\n" + strarray[0]);
							}
						}
						temp = in.readLine();
					}
					cList.add(newChapter);
				} catch (Exception e) {
					Log.e("ServerManagerxxx", e.getMessage());
					delegate.GetAllChaptersFail();
					return;
				}				
			}
			book.chapters = cList;
			delegate.GetAllChaptersSuccess(book);
		}
	}	
}
