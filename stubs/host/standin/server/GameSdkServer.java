package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game SDK's server (api.gamebox.example, api.gamesdk.example, path
 * /sdkapi.php): one handler, registered on a StandInServer for both hosts. It reads the GET query
 * and the POST form; a "params" value is the client's Base64 JSON, whose fields join the query's.
 * It dispatches on "ac", one method per action, and answers from its own state: the apps it serves
 * (each with its login-key config and bar URLs), the accounts it registered with their passwords,
 * uids and balances, the session ids it issued, the role info it was sent. Replies to the login
 * actions and to register are Base64 JSON (as Utils.jsonDecoder reads them), the others plain
 * JSON, as each caller's onSuccess reads them.
 */
public class GameSdkServer implements HttpHandler {

	/** One app: its login-key config (every key GMcenter reads) and its bar URLs. */
	public static class App {
		public final Map<String, Object> config = new LinkedHashMap<String, Object>();
		public String bbsUrl, moreappUrl, paylogUrl;

		App(int appId) {
			String page = "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&appid=" + appId + "&ac=";
			Object[] pairs = {"bbs", 1, "kefu", "客服QQ：800000000", "oneregister", 1, "phoneregister", 0,
					"manage", 1, "moreapp", 1, "pack", 1, "paylog", 1, "qq_appid", "qq" + appId,
					"qq_appsecret", "qqsecret" + appId, "sina_appid", "sina" + appId, "sina_appsecret", "sinasecret" + appId,
					"thirdstatus", 1, "qqlogin", 1, "weibologin", 1, "weixinlogin", 1, "closelogin", 0,
					"closepay", 0, "closereg", 0, "isshiming", 0, "isopenshiming", 0, "gonggaostatus", 0,
					"gonggaourl", page + "notice", "isbandingphone", 0, "isShowCustomerServiceCenter", true,
					"gversion", "1.0", "suspensionBall", "1", "isUseUnionId", "0",
					"qqloginurl", "https://graph.qq.com/oauth2.0/authorize?response_type=code&client_id=qq" + appId
							+ "&redirect_uri=http://api.gamesdk.example/sdkapi.php&state=qq",
					"agreement", page + "agreement", "privacypolicy", page + "privacy"};
			for (int i = 0; i < pairs.length; i += 2) {
				config.put((String) pairs[i], pairs[i + 1]);
			}
			bbsUrl = page + "bbs";
			moreappUrl = page + "moreapp";
			paylogUrl = page + "paylog";
		}
	}

	/** One account the server registered. */
	public static class Account {
		public final String username;
		public String password;
		public final int uid;
		public int balance;
		public boolean closed;
		public final Map<String, String> role = new HashMap<String, String>();
		/** set by real-name (33) and bind phone (7); null until then */
		public String realName, idCard, phone;

		Account(String username, String password, int uid) {
			this.username = username;
			this.password = password;
			this.uid = uid;
		}
	}

	/** One order the cashier opened; amounts in fen, as balances are kept. */
	public static class Order {
		public final String id, username, cpOrderId, productName;
		public final int amount, due;
		public boolean paid;

		Order(String id, String username, String cpOrderId, String productName, int amount, int due) {
			this.id = id;
			this.username = username;
			this.cpOrderId = cpOrderId;
			this.productName = productName;
			this.amount = amount;
			this.due = due;
		}
	}

	public final Map<Integer, App> apps = new HashMap<Integer, App>();
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** session id -> account name */
	public final Map<String, String> sessions = new HashMap<String, String>();
	/** every action the server was asked for, in order */
	public final List<String> actions = new ArrayList<String>();
	private final Random random = new Random();
	private int nextUid = 10001;
	/** order id -> order */
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** the people the identity registry knows, as real-name checks against it: resident id -> name */
	public final Map<String, String> identities = new HashMap<String, String>();
	/** the codes the server texted, by phone number (each phone's latest) */
	public final Map<String, String> texted = new HashMap<String, String>();
	/** the game's latest release, which the version check (1) offers: version code, must it be taken, its file */
	public int releaseVersion = 1;
	public int releaseMandatory = 1;
	public String releaseName = "ysgj3.apk";
	public byte[] releaseFile = new byte[10000];
	/** false: the whole file goes without its length (chunked), as a server that compresses it sends it */
	public boolean releaseLengthSent = true;

	{
		new Random(2).nextBytes(releaseFile);
	}

	/** Registers the server on the stand-in's two game SDK hosts; it serves the app 1001. */
	public GameSdkServer(StandInServer standIn) {
		apps.put(1001, new App(1001));
		standIn.handle("api.gamebox.example", this);
		standIn.handle("api.gamesdk.example", this);
	}

	/** A new account of the server's. */
	public synchronized Account add(String username, String password) {
		Account account = new Account(username, password, nextUid++);
		accounts.put(username, account);
		return account;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().startsWith("/download/")) {
			download(exchange);
			return;
		}
		Map<String, String> in = StandInServer.query(exchange);
		in.putAll(form(exchange));
		String reply;
		boolean encoded = false;
		try {
			if (in.containsKey("params")) {
				JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(in.get("params")), StandardCharsets.UTF_8));
				for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
					String key = keys.next();
					in.put(key, String.valueOf(json.get(key)));
				}
			}
			String ac = String.valueOf(in.get("ac"));
			synchronized (this) {
				actions.add(ac);
				if ("getloginkey".equals(ac)) {
					reply = loginKey(in);
				} else if ("login".equals(ac)) {
					reply = login(in);
					encoded = true;
				} else if ("qqlogin".equals(ac) || "sinalogin".equals(ac) || "wxlogin".equals(ac)) {
					reply = thirdPartyLogin(ac, in);
					encoded = true;
				} else if ("quickRegister".equals(ac)) {
					reply = quickRegister();
				} else if ("reg".equals(ac)) {
					reply = register(in);
					encoded = true;
				} else if ("logout".equals(ac)) {
					reply = logout(in);
				} else if ("barurl".equals(ac)) {
					reply = barUrl(in);
				} else if ("roleinfo".equals(ac)) {
					reply = roleInfo(in);
				} else if ("getyue".equals(ac)) {
					reply = balance(in);
				} else if ("pay".equals(ac)) {
					reply = cashier(in);
				} else if ("balancepay".equals(ac)) {
					reply = balancePay(in);
				} else if ("order".equals(ac)) {
					reply = alipayOrder(in);
					encoded = true;
				} else if ("shiming".equals(ac)) {
					reply = realName(in);
				} else if ("bindaccount".equals(ac)) {
					reply = bindPhone(in);
				} else if ("version".equals(ac)) {
					reply = version(in);
				} else {
					reply = answer(0, "no such action: " + ac).toString();
				}
			}
		} catch (JSONException | IllegalArgumentException e) {
			reply = "{\"code\":0,\"msg\":\"bad request: " + e.getMessage().replace('"', '\'') + "\"}";
		}
		StandInServer.reply(exchange, 200, encoded
				? Base64.getEncoder().encodeToString(reply.getBytes(StandardCharsets.UTF_8)) : reply);
	}

	/** The POST form pairs, decoded. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> pairs = new HashMap<String, String>();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1; ) {
			body.write(b);
		}
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				pairs.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return pairs;
	}

	private static JSONObject answer(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private App app(Map<String, String> in) {
		try {
			return apps.get(Integer.valueOf(String.valueOf(in.get("appid"))));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 23: the app's login-key config. */
	private String loginKey(Map<String, String> in) throws JSONException {
		App app = app(in);
		if (app == null) {
			return answer(0, "应用不存在").toString();
		}
		return new JSONObject(app.config).put("code", 1).toString();
	}

	/** 3, ac=login: the password checked, a new session. */
	private String login(Map<String, String> in) throws JSONException {
		Account account = accounts.get(in.get("username"));
		if (account == null || !account.password.equals(in.get("password"))) {
			return answer(-1, "用户名或密码错误").toString();
		}
		return session(account);
	}

	/**
	 * 3, ac=qqlogin/sinalogin/wxlogin: the sign-in service vouched for the user; the server keeps one
	 * account a user (qq_…, s_… for Weibo's sina_…, wx_…), made at its first login.
	 */
	private String thirdPartyLogin(String ac, Map<String, String> in) throws JSONException {
		String name = String.valueOf(in.get("username"));
		if (name.indexOf('_') < 1) {
			return answer(-1, "登录失败").toString();
		}
		if ("sinalogin".equals(ac)) {
			name = "s_" + name.substring(name.indexOf('_') + 1);
		}
		Account account = accounts.get(name);
		if (account == null) {
			account = add(name, Long.toHexString(random.nextLong()));
		}
		return session(account);
	}

	private String session(Account account) throws JSONException {
		if (account.closed) {
			return answer(-10, "账号已停用").toString();
		}
		String sessionId = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(account.uid);
		sessions.put(sessionId, account.username);
		return answer(1, "登录成功").put("uid", account.uid).put("sessionid", sessionId).put("username", account.username)
				.put("isshiming", account.realName == null ? 0 : 1).put("ischeck", account.phone == null ? 0 : 1)
				.put("birthday", account.idCard == null ? "" : birthday(account.idCard)).toString();
	}

	/** 37: a free account name and a password for the register dialog to offer. */
	private String quickRegister() throws JSONException {
		String name;
		do {
			name = "sy" + (100000 + random.nextInt(900000));
		} while (accounts.containsKey(name));
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
		}
		return answer(1, "").put("username", name).put("password", password.toString()).toString();
	}

	/** 14, ac=reg: a new account, if the name is free and both fields follow the rules. */
	private String register(Map<String, String> in) throws JSONException {
		String name = in.get("username");
		String password = in.get("password");
		if (name == null || !name.matches("[A-Za-z0-9_]{6,20}") || password == null || !password.matches("[\\x21-\\x7e]{6,20}")) {
			return answer(0, "用户名或密码格式不正确").toString();
		}
		if (accounts.containsKey(name)) {
			return answer(0, "用户名已存在").toString();
		}
		add(name, password);
		return answer(1, "注册成功").put("username", name).toString();
	}

	/** 4: every session of the account (named in "username") ends. */
	private String logout(Map<String, String> in) throws JSONException {
		sessions.values().removeIf(name -> name.equals(in.get("username")));
		return answer(1, "").toString();
	}

	/** 5: the app's bar URLs. */
	private String barUrl(Map<String, String> in) throws JSONException {
		App app = app(in);
		if (app == null) {
			return answer(0, "应用不存在").toString();
		}
		return answer(1, "").put("bbsUrl", app.bbsUrl).put("moreappUrl", app.moreappUrl).put("paylogUrl", app.paylogUrl).toString();
	}

	/** 6: the session's account keeps the role it plays (every value sent). */
	private String roleInfo(Map<String, String> in) throws JSONException {
		String name = sessions.get(in.get("sessionid"));
		if (name == null) {
			return answer(0, "请先登录").toString();
		}
		accounts.get(name).role.putAll(in);
		accounts.get(name).role.keySet().removeAll(Arrays.asList("ac", "sessionid", "sdkversion"));
		return answer(1, "").toString();
	}

	private static final String SDKAPI = "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";

	/** 30, ac=getyue: the session's account balance (kept in fen) in yuan. */
	private String balance(Map<String, String> in) throws JSONException {
		String name = sessions.get(in.get("sessionid"));
		if (name == null) {
			return answer(0, "请先登录").toString();
		}
		return answer(1, "").put("money", accounts.get(name).balance / 100.0).toString();
	}

	/**
	 * ac=pay, the cashier page: a new order of the session's account for money (yuan); with
	 * usebalance=1 the balance covers what it can. What is left due gets the channels' links
	 * (quickpay_alipay with the order text, quickpay_heepaywx/zfb with a Heepay token, quickpay_zaltedex
	 * with the order's JSON fields); an order the balance covers gets the balance-pay link instead.
	 */
	private String cashier(Map<String, String> in) throws JSONException {
		String name = sessions.get(in.get("sessionid"));
		if (name == null || app(in) == null) {
			return page("请先登录", SDKAPI + "op=close", "关闭");
		}
		int amount;
		try {
			amount = Math.round(Float.parseFloat(in.get("money")) * 100);
		} catch (NumberFormatException | NullPointerException e) {
			return page("金额有误", SDKAPI + "op=close", "关闭");
		}
		int balance = "1".equals(in.get("usebalance")) ? accounts.get(name).balance : 0;
		Order order = new Order("SY" + (100000 + orders.size()), name, in.get("cporderid"), in.get("productname"),
				amount, Math.max(0, amount - balance));
		orders.put(order.id, order);
		String due = String.format("%.2f", order.due / 100.0);
		String title = order.productName + " 应付" + due + "元";
		if (order.due == 0) {
			return page(title, SDKAPI + "ac=balancepay&orderid=" + order.id + "&sessionid=" + in.get("sessionid"), "余额支付",
					SDKAPI + "op=close", "关闭");
		}
		String cp = "&cporderid=" + encode(order.cpOrderId);
		String heepay = "?token_id=hp_" + order.id + "&agent_id=" + in.get("appid") + "&billno=" + order.id;
		return page(title,
				"http://api.gamesdk.example/quickpay_alipay?out_trade_no=" + order.id + "&subject=" + encode(order.productName)
						+ "&total_fee=" + due + cp, "支付宝",
				"http://api.gamesdk.example/quickpay_heepaywx" + heepay + "&paytype=30" + cp, "微信支付",
				"http://api.gamesdk.example/quickpay_heepayzfb" + heepay + "&paytype=22" + cp, "汇付宝支付宝",
				"http://api.gamesdk.example/quickpay_zaltedex?orderNo=" + order.id + "&amount=" + due + "&subject="
						+ encode(order.productName) + cp, "有你钱包",
				SDKAPI + "op=close", "关闭");
	}

	/** ac=balancepay, the cashier's balance-pay link: the balance pays the order; the page's link reports it paid. */
	private String balancePay(Map<String, String> in) {
		Order order = orders.get(in.get("orderid"));
		String name = sessions.get(in.get("sessionid"));
		if (order == null || order.paid || !order.username.equals(name) || accounts.get(name).balance < order.amount) {
			return page("余额不足或订单无效", SDKAPI + "op=close", "关闭");
		}
		accounts.get(name).balance -= order.amount;
		order.paid = true;
		return page("支付成功", SDKAPI + "ac=zfb_callback-cporderid-" + order.cpOrderId + "&out_trade_no=" + order.id
				+ "&result=success", "返回游戏");
	}

	/** 2, ac=order: the Alipay order for a cashier order of the session's account (its out_trade_no), not yet paid. */
	private String alipayOrder(Map<String, String> in) throws JSONException {
		Order order = orders.get(in.get("out_trade_no"));
		if (order == null || order.paid || !order.username.equals(sessions.get(in.get("sessionid")))) {
			return answer(0, "订单无效").toString();
		}
		return answer(1, "").put("orderid", order.id).toString();
	}

	/** A plain page: a title and links (address, text pairs). */
	private static String page(String title, String... links) {
		StringBuilder html = new StringBuilder("<html><body><h3>" + title + "</h3>");
		for (int i = 0; i < links.length; i += 2) {
			html.append("<p><a href=\"").append(links[i].replace("&", "&amp;")).append("\">").append(links[i + 1]).append("</a></p>");
		}
		return html.append("</body></html>").toString();
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : java.net.URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	private Account sessionAccount(Map<String, String> in) {
		String name = sessions.get(in.get("sessionid"));
		return name == null ? null : accounts.get(name);
	}

	/** The birth date a resident id holds (its 7th to 14th digits) as yyyy-MM-dd; null if it is no date. */
	private static String birthday(String id) {
		try {
			return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd")
					.withResolverStyle(ResolverStyle.STRICT)).toString();
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/**
	 * 33, ac=shiming: the session's account is verified if the name is a name (4 otherwise), the id
	 * holds a birth date (5) and the registry knows the id under that name (6). Every reply has a
	 * birthday, as the dialog reads one.
	 */
	private String realName(Map<String, String> in) throws JSONException {
		Account account = sessionAccount(in);
		String name = String.valueOf(in.get("realname"));
		String id = String.valueOf(in.get("idcard")).toUpperCase();
		if (account == null) {
			return answer(3, "请先登录").put("birthday", "").toString();
		} else if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) {
			return answer(4, "姓名不正确").put("birthday", "").toString();
		} else if (!id.matches("\\d{17}[0-9X]") || birthday(id) == null) {
			return answer(5, "身份证号码不正确").put("birthday", "").toString();
		} else if (!name.equals(identities.get(id))) {
			return answer(6, "姓名与身份证号码不符").put("birthday", "").toString();
		}
		account.realName = name;
		account.idCard = id;
		return answer(1, "实名认证成功").put("birthday", birthday(id)).toString();
	}

	/**
	 * 7, ac=bindaccount (the phone in "email"): with no code the server texts one to the phone;
	 * with the code it texted, the phone is bound to the session's account.
	 */
	private String bindPhone(Map<String, String> in) throws JSONException {
		Account account = sessionAccount(in);
		String phone = String.valueOf(in.get("email"));
		String code = in.get("code");
		if (account == null || !account.username.equals(in.get("username"))) {
			return answer(0, "请先登录").toString();
		} else if (!phone.matches("1\\d{10}")) {
			return answer(0, "请输入正确的手机号码").toString();
		} else if (code == null || code.isEmpty()) {
			texted.put(phone, String.valueOf(100000 + random.nextInt(900000)));
			return answer(1, "验证码已发送").toString();
		} else if (!code.equals(texted.get(phone))) {
			return answer(0, "验证码错误").toString();
		}
		texted.remove(phone);
		account.phone = phone;
		return answer(1, "绑定成功").toString();
	}

	/** 1, ac=version: the latest release, and whether it is newer than the version the game runs. */
	private String version(Map<String, String> in) throws JSONException {
		if (app(in) == null) {
			return answer(0, "应用不存在").toString();
		}
		return answer(1, "").put("isupdate", Integer.parseInt(in.get("version")) < releaseVersion ? 1 : 0)
				.put("mandatoryUpdate", releaseMandatory).put("packagename", releaseName)
				.put("downurl", "http://api.gamesdk.example/download/" + releaseName).toString();
	}

	/**
	 * GET /download/<release name>: the release file, or the part its Range header asks for (206);
	 * noted in actions as "download" and the range.
	 */
	private void download(HttpExchange exchange) throws IOException {
		byte[] file = releaseFile;
		String range = exchange.getRequestHeaders().getFirst("Range");
		synchronized (this) {
			actions.add("download " + range);
		}
		if (!exchange.getRequestURI().getPath().equals("/download/" + releaseName)) {
			StandInServer.reply(exchange, 404, "no such file");
			return;
		}
		Matcher part = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		int from = 0;
		int to = file.length - 1;
		if (part.matches()) {
			from = Integer.parseInt(part.group(1));
			to = part.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(part.group(2)));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		}
		if (from > to) {
			StandInServer.reply(exchange, 416, "range not satisfiable");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(part.matches() ? 206 : 200, part.matches() || releaseLengthSent ? to - from + 1 : 0);
		OutputStream out = exchange.getResponseBody();
		out.write(file, from, to - from + 1);
		out.close();
	}
}
