/*
 * Draws a four-character captcha image for a session and later checks a typed answer against it.
 * getRandcode stores the code under RANDOM_CODE_KEY and streams the picture as JPEG, and
 * validateCaptcha reads that same attribute. The Random belongs to the instance and serves both
 * drawing loops and randColor.
 */
package org.bi.webbace.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 登录验证码：生成随机验证码图片，验证码保存在会话中
 * 
 */
public class RandomValidateCode {

	private Logger logger = LogManager.getLogger(getClass());

	// 会话中保存验证码的key
	public static final String RANDOM_CODE_KEY = "RANDOM_VALIDATE_CODE";

	// 验证码字符（去掉易混淆的0、1、I、O）
	private static final String RAND_STRING = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	private static final int WIDTH = 80;

	private static final int HEIGHT = 26;

	private static final int CODE_NUM = 4;

	private static final int LINE_NUM = 20;

	private Random random = new Random();

	/**
	 * 生成验证码图片写入响应，并把验证码放入会话
	 */
	public void getRandcode(HttpSession session, HttpServletResponse response) {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		// 干扰线
		for (int i = 0; i < LINE_NUM; i++) {
			g.setColor(randColor(160, 220));
			int x = random.nextInt(WIDTH);
			int y = random.nextInt(HEIGHT);
			g.drawLine(x, y, x + random.nextInt(13), y + random.nextInt(15));
		}
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < CODE_NUM; i++) {
			// There are 32 usable characters, so there are 32 to the power 4 = 1,048,576 possible
			// codes.
			char c = RAND_STRING.charAt(random.nextInt(RAND_STRING.length()));
			code.append(c);
			g.setColor(randColor(20, 130));
			// Characters sit 13 pixels apart starting at x = 10, so the four start at 10, 23, 36
			// and 49, all on baseline 20 of the 26-pixel height.
			g.drawString(String.valueOf(c), 13 * i + 10, 20);
		}
		g.dispose();
		// The code is stored before the image is written, so it is in the session even when
		// writing to the response fails.
		session.setAttribute(RANDOM_CODE_KEY, code.toString());

		response.setContentType("image/jpeg");
		response.setHeader("Cache-Control", "no-cache");
		try {
			ImageIO.write(image, "JPEG", response.getOutputStream());
		} catch (Exception e) {
			logger.error("输出验证码图片出现错误：", e);
		}
	}

	/**
	 * 校验输入的验证码（不区分大小写），会话中的验证码只能使用一次
	 */
	public boolean validateCaptcha(HttpSession session, String captcha) {
		String code = (String) session.getAttribute(RANDOM_CODE_KEY);
		// The code is removed before the comparison, so a wrong answer also uses it up, and later
		// checks return false until a new image is drawn.
		session.removeAttribute(RANDOM_CODE_KEY);
		return null != code && null != captcha && code.equalsIgnoreCase(captcha.trim());
	}

	private Color randColor(int from, int to) {
		// Each channel lies from from to to - 1. For example, randColor(160, 220) gives 160 to 219
		// for the light lines, and randColor(20, 130) gives darker text.
		int r = from + random.nextInt(to - from);
		int g = from + random.nextInt(to - from);
		int b = from + random.nextInt(to - from);
		return new Color(r, g, b);
	}
}
