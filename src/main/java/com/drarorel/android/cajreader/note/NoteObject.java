/*
 * Holds one page annotation as a type code, colour, page, metadata and a list of rectangles, and
 * converts such annotations to and from XML. Loading parses a DOM, maps each item's Type attribute
 * to a code with getNoteType, builds the matching subclass with createNoteObject and fills it
 * through load, which runs loadProperty and then loadRect. Saving writes a
 * Package/Note-Package/NoteItems tree with one Item per note through save, which runs saveProperty
 * and then saveRect. Selection editing works only on the first rectangle: resizeBoxHitTest yields
 * a handle code that moveOrResize consumes, and drawSelectResizeBox draws those handles.
 */
package com.drarorel.android.cajreader.note;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;

import com.drarorel.android.cajreader.PageLayout;
import com.drarorel.android.cajreader.R;
import com.drarorel.android.cajreader.StaticData;
import com.drarorel.android.util.GeneralUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class NoteObject {
	private static final String TAG="NoteObject";
	/**
	 * Attribute name used both when reading and when writing the sync time, so load and save stay
	 * in step; the constructor sets it to "syncTime".
	 */
	public final String SYNCTIME;
	/**
	 * ARGB colour; a colour read from XML always has its alpha byte forced to 0xFF.
	 */
	public int color;
	public int type;
	public int page;
	public String date;
	public String desc;
	public String author;
	public String id;
	public String syncTime;
	/**
	 * Rectangles in stored note units, which PointtoDP scales to pixels; moveOrResize, sort and
	 * resizeBoxHitTest read index 0 and throw on an empty list.
	 */
	public List<Rect> rects=new ArrayList<Rect>();
	public boolean canSelect=false;
	public boolean isSelected=false;

	@Override
	public String toString() {
		return "NoteObject [SYNCTIME=" + SYNCTIME + ", color=" + color
				+ ", type=" + type + ", page=" + page + ", date=" + date
				+ ", desc=" + desc + ", author=" + author + ", id=" + id
				+ ", syncTime=" + syncTime + ", rects=" + rects
				+ ", canSelect=" + canSelect + "]";
	}

	/**
	 * Codes that getTypeString and getNoteType can name (0–5, 9, 10) round-trip through XML; the
	 * others get an empty Type string and make createNoteObject return null.
	 */
	final static int XOB_UNKNOWN=-1;
	public final static int XOB_BOOKMARK=0;
	public final static int XOB_HIGHLIGHT=1;
	public final static int XOB_CROSSOUT=2;
	public final static int XOB_UNDERLINE=3;
	public final static int XOB_NOTE=5;
	final static int XOB_LINK=8;
	final static int XOB_M=6;
	final static int XOB_CURVE=7;
	public final static int XOB_LINE=4;
	public final static int XOB_RECTANGLE=9;
	public final static int XOB_ELLIPSE=10;
	protected final static int XOB_TEXT=11;
	
	/**
	 * A new note gets today's date and a random 16-character id; loadProperty overwrites both when
	 * the XML carries Date or id.
	 */
	public NoteObject(int type,int color){
		SYNCTIME="syncTime";
		this.color=color;
		this.type=type;
		date=GeneralUtil.getTodayString();
		id=GeneralUtil.randomString(16);
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean canSelect() {
		return canSelect;
	}
	
	/**
	 * Stamps the time that saveProperty later writes under the SYNCTIME attribute.
	 */
	public void update(){
		syncTime=GeneralUtil.getTodayStringTimeMillis();
	}
	
	/**
	 * These names must match getNoteType exactly for a save/load round trip; any other code is
	 * written as an empty Type.
	 */
	public String getTypeString(){
		switch (type) {
		case XOB_BOOKMARK:
			return "Bookmark";
		case XOB_HIGHLIGHT:
			return "Highlight";
		case XOB_CROSSOUT:
			return "Crossout";
		case XOB_UNDERLINE:
			return "Underline";
		case XOB_NOTE:
			return "Note";
		case XOB_LINE:
			return "Line";
		case XOB_RECTANGLE:
			return "Rectangle";
		case XOB_ELLIPSE:
			return "Ellipse";
		}
		return "";
	}
	
	public int getTypeStringResId(){
		switch (type) {
		case XOB_BOOKMARK:
			return R.string.text_bookmark;
		case XOB_HIGHLIGHT:
			return R.string.text_highlight;
		case XOB_CROSSOUT:
			return R.string.text_strikethrough;
		case XOB_UNDERLINE:
			return R.string.text_underline;
		case XOB_NOTE:
			return R.string.text_note;
		case XOB_LINE:
			return R.string.text_line;
		case XOB_RECTANGLE:
			return R.string.text_rectangle;
		case XOB_ELLIPSE:
			return R.string.text_ellipse;
		}
		return R.string.text_empty;
	}
	
	/**
	 * Unions every rectangle into one bounding box, so a point in the gap between two pieces still
	 * hits, e.g. (0,0,10,10) and (20,0,30,10) give (0,0,30,10) and (15,5) hits. The point must be
	 * in stored units, not pixels.
	 */
	public boolean hitTest(Point pt){
		Rect bounds=null;
		if (rects.size()>0){
			for(int k=0;k<rects.size();k++){
				Rect rect=rects.get(k);
				if (bounds==null){
					bounds=new Rect(rect);
				}else
					bounds.union(rect);
			}
			return bounds.contains(pt.x, pt.y);
		}
		else{
			return false;
		}
	}
	
	/**
	 * Returns an empty Rect at the origin when there are no rectangles; the first rectangle is
	 * copied and later ones are unioned into it.
	 */
	public Rect bounds(){
		Rect bounds=new Rect();
		if (rects.size()>0){
			for(int k=0;k<rects.size();k++){
				Rect rect=rects.get(k);
				if (k==0){
					bounds.set(rect);
				}else
					bounds.union(rect);
			}
		}
		return bounds;
	}
	
	/**
	 * Appends one Rect per RC child from its l, t, r, b attributes without clearing the list, so
	 * loading the same node twice duplicates them. A missing attribute or a non-integer value
	 * throws out of this method.
	 */
	public void loadRect(Node node){
		NodeList nodeList=node.getChildNodes();
		if (nodeList!=null){
			int len = nodeList.getLength();
			for (int i = 0; i < len; i++) {
				Node nd= nodeList.item(i);
				if(nd.getNodeName().equals("RC")){
					NamedNodeMap attrs=nd.getAttributes();
					int l=Integer.parseInt(attrs.getNamedItem("l").getNodeValue());
					int t=Integer.parseInt(attrs.getNamedItem("t").getNodeValue());
					int r=Integer.parseInt(attrs.getNamedItem("r").getNodeValue());
					int b=Integer.parseInt(attrs.getNamedItem("b").getNodeValue());
					Rect rect=new Rect(l, t, r, b);
					rects.add(rect);
				}
			}
		}
	}
	
	public void load(Node node){
		this.loadProperty(node);
		this.loadRect(node);
	}
	
	/**
	 * Attributes must be written before saveRect opens the first RC child tag, because a
	 * serializer accepts attributes only until the element has content.
	 */
	public void save(XmlSerializer serializer){
		this.saveProperty(serializer);
		this.saveRect(serializer);
	}
	
	/**
	 * Without a Page attribute this returns at once, leaving page at 0 and the other fields at
	 * their constructor values; load still reads the rectangles afterwards.
	 */
	public void loadProperty(Node node){
		NamedNodeMap attrs=node.getAttributes();
		Node it=attrs.getNamedItem("Page");
		if (it!=null)
			page=Integer.parseInt(it.getNodeValue());
		else
			return;
		it=attrs.getNamedItem("Author");
		if (it!=null)
			author=it.getNodeValue();
		it=attrs.getNamedItem("id");
		if (it!=null)
			id=it.getNodeValue();
		it=attrs.getNamedItem(SYNCTIME);
		if (it!=null)
			syncTime=it.getNodeValue();
		it=attrs.getNamedItem("Color");
		if (it!=null){
			long val;
			// Parsed as a hex long so eight-digit values above 7fffffff fit, then truncated to int
			// and made opaque, e.g. "ff0000" becomes 0xFFFF0000.
			val=Long.parseLong(it.getNodeValue(), 16);
			color=(int)val;
			color|=0xFF000000;
		}
		it=attrs.getNamedItem("DescText");
		if (it!=null){
			byte [] data;
			// DescText holds Base64 of UTF-16 bytes, the same form saveProperty produces.
			data=Base64.decode(it.getNodeValue(), Base64.DEFAULT);
			try {
				desc= new String(data,"UTF-16");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		it=attrs.getNamedItem("Date");
		if (it!=null)
			date=it.getNodeValue();
	}
	
	public void saveProperty(XmlSerializer serial){
		try {
			serial.attribute("", "ReadOnly","0");
			if (author!=null)
				serial.attribute("", "Author", author);
			if (id!=null)
				serial.attribute("", "id", id);
			if (syncTime!=null)
				serial.attribute("", SYNCTIME, syncTime);
			// ReadOnly and acp are always written with fixed values.
			serial.attribute("", "acp", "936");
			serial.attribute("", "Page", Integer.toString(page));
			serial.attribute("", "Type", getTypeString());
			serial.attribute("", "Date", date);
			// With uc at 0 the mask ~uc keeps every bit, so 0xFFFF0000 is written as "ffff0000"
			// including alpha.
			int uc=0;
			serial.attribute("", "Color",Integer.toHexString(color&(~uc)));
			if (desc!=null) {
				byte [] data;
				// Java's UTF-16 encoder writes a byte-order mark followed by big-endian text,
				// which the UTF-16 decoder in loadProperty reads back.
				data= desc.getBytes("UTF-16");
				String d=Base64.encodeToString(data, Base64.DEFAULT);
				serial.attribute("", "DescText", d);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one RC element per rectangle in list order, the shape loadRect reads back.
	 */
	public void saveRect(XmlSerializer serial) {
		try {
			for (int i = 0; i < rects.size(); i++) {
				Rect rt = rects.get(i);
				serial.startTag("", "RC");
				serial.attribute("", "l", Integer.toString(rt.left));
				serial.attribute("", "t", Integer.toString(rt.top));
				serial.attribute("", "r", Integer.toString(rt.right));
				serial.attribute("", "b", Integer.toString(rt.bottom));
				serial.endTag("", "RC");
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for any code without a matching class, which the loaders use to skip the item;
	 * each kind gets its own default colour.
	 */
	public static NoteObject createNoteObject(int type){
		NoteObject obj=null;
		switch (type) {
		case XOB_BOOKMARK:
			obj=new Bookmark(type, Color.BLUE);
			break;
		case XOB_HIGHLIGHT:
			obj=new HighlightObject(type, Color.YELLOW);
			break;
		case XOB_LINE:
			obj=new LineObject(type,Color.RED);
			break;
		case XOB_CROSSOUT:
			obj=new StrikethroughObject(type, Color.BLUE);
			break;
		case XOB_UNDERLINE:
			obj=new UnderlineObject(type, Color.RED);
			break;
		case XOB_RECTANGLE:
			obj=new RectangleObject(type, Color.RED);
			break;
		case XOB_ELLIPSE:
			obj=new EllipseObject(type, Color.RED);
			break;
		case XOB_NOTE:
			obj=new AnnotationObject(type, Color.BLUE);
			break;
		}
		return obj;
	}
	
	/**
	 * Case-sensitive exact match on the names getTypeString produces; a null name throws.
	 */
	public static int getNoteType(String name){
		if (name.equals("Highlight"))
			return XOB_HIGHLIGHT;
		if (name.equals("Underline"))
			return XOB_UNDERLINE;
		if (name.equals("Crossout"))
			return XOB_CROSSOUT;
		if (name.equals("Bookmark"))
			return XOB_BOOKMARK;
		if (name.equals("Note"))
			return XOB_NOTE;
		if (name.equals("Line"))
			return XOB_LINE;
		if (name.equals("Rectangle"))
			return XOB_RECTANGLE;
		if (name.equals("Ellipse"))
			return XOB_ELLIPSE;
		return XOB_UNKNOWN;
	}
	
	public void draw(Canvas canvas,Paint paint,Point ptOffset,float logicalDpi){
		
	}
	
	/**
	 * Each coordinate is passed to PageLayout.mulDiv with logicalDpi and 7200 and truncated to
	 * int, turning stored units into pixels.
	 */
	public static Rect PointtoDP(Rect rt,float logicalDpi){
		Rect rect=new Rect();
		rect.left=(int)PageLayout.mulDiv(rt.left, logicalDpi, 7200);
		rect.top=(int)PageLayout.mulDiv(rt.top, logicalDpi, 7200);
		rect.right=(int)PageLayout.mulDiv(rt.right, logicalDpi, 7200);
		rect.bottom=(int)PageLayout.mulDiv(rt.bottom, logicalDpi, 7200);
		return rect;
	}
	
	public static Point PointtoDP(Point pt,float logicalDpi){
		Point point=new Point();
		point.x=(int)PageLayout.mulDiv(pt.x, logicalDpi, 7200);
		point.y=(int)PageLayout.mulDiv(pt.y, logicalDpi, 7200);
		return point;
	}
	
	public static int PointtoDP(int size,float logicalDpi){
		return (int)PageLayout.mulDiv(size, logicalDpi, 7200);
	}
	
	/**
	 * Uses the same call as PointtoDP with the last two operands swapped, turning pixel
	 * coordinates back into stored units.
	 */
	public static Point DPtoPoint(Point pt,float logicalDpi){
		Point point=new Point();
		point.x=(int)PageLayout.mulDiv(pt.x, 7200, logicalDpi);
		point.y=(int)PageLayout.mulDiv(pt.y, 7200, logicalDpi);
		return point;
	}
	
	public static int DPtoPoint(int size,float logicalDpi){
		return (int)PageLayout.mulDiv(size, 7200, logicalDpi);
	}
	
	public void setCenterPoint(int centerX, int centerY) {
		
	}
	
	/**
	 * Draws nothing unless selected; newRect is in pixels. Corners get type 0 marks, the top and
	 * bottom midpoints type 2 and the left and right midpoints type 1. The caller's paint is left
	 * blue, stroked and 1 wide.
	 */
	protected void drawSelectResizeBox(Canvas canvas, Paint paint,Rect newRect) {

		if (isSelected) {
			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			Path path = new Path();
			addResizeBox(path, newRect.left, newRect.top, 0);
			addResizeBox(path, newRect.left, newRect.bottom, 0);
			addResizeBox(path, newRect.right, newRect.top, 0);
			addResizeBox(path, newRect.right, newRect.bottom, 0);

			addResizeBox(path, newRect.centerX(), newRect.top, 2);
			addResizeBox(path, newRect.centerX(), newRect.bottom, 2);
			addResizeBox(path, newRect.left, newRect.centerY(), 1);
			addResizeBox(path, newRect.right, newRect.centerY(), 1);
			canvas.drawPath(path, paint);
		}

	}
	
	/**
	 * Handle codes run clockwise from the top-left corner (0) to the left edge (7), with 8 for a
	 * whole-rectangle move, matching resizeBoxHitTest; any other code, such as -1, changes
	 * nothing. dx and dy are added straight to the stored rectangle, so they must be in stored
	 * units, not pixels.
	 */
	public void moveOrResize(int hitCode, int dx, int dy) {
		Rect rt=rects.get(0);
		switch(hitCode){
		case 0:
			rt.left+=dx;
			rt.top+=dy;
			break;
		case 1:
			rt.top+=dy;
			break;
		case 2:
			rt.top+=dy;
			rt.right+=dx;
			break;
		case 3:
			rt.right+=dx;
			break;
		case 4:
			rt.right+=dx;
			rt.bottom+=dy;
			break;
		case 5:
			rt.bottom+=dy;
			break;
		case 6:
			rt.left+=dx;
			rt.bottom+=dy;
			break;
		case 7:
			rt.left+=dx;
			break;

		case 8:
			rt.offset(dx, dy);
			break;
		}
	}
	
	/**
	 * Dragging an edge past the opposite one leaves left > right or top > bottom; Rect.sort swaps
	 * those back, and only for the first rectangle.
	 */
	public void sort(){
		Rect rect=rects.get(0);
		rect.sort();
	}
	
	/**
	 * x and y are pixels, tested against squares resize_box_width wide centred on the handles of
	 * the first rectangle converted with PointtoDP. Squares are tried in code order and the first
	 * match wins, so on a tiny rectangle the lower code takes overlapping hits. If the width were
	 * 20, dw is 10, and for (100,100,200,150) the point (105,95) falls in (90,90,110,110) and
	 * returns 0. Inside the rectangle gives 8, otherwise -1.
	 */
	public int resizeBoxHitTest(int x,int y,float logicalDpi){
		int dw=StaticData.resize_box_width/2;
		Rect rt=PointtoDP(rects.get(0), logicalDpi);
		
		Rect pt=new Rect();
		pt.set(rt.left-dw, rt.top-dw, rt.left+dw, rt.top+dw);
		
		if (pt.contains(x, y)){
			return 0;
		}
		
		pt.set(rt.centerX()-dw, rt.top-dw, rt.centerX()+dw, rt.top+dw);
		if (pt.contains(x, y)){
			return 1;
		}
		
		pt.set(rt.right-dw, rt.top-dw, rt.right+dw, rt.top+dw);
		if (pt.contains(x, y)){
			return 2;
		}
		
		pt.set(rt.right-dw, rt.centerY()-dw, rt.right+dw, rt.centerY()+dw);
		if (pt.contains(x, y)){
			return 3;
		}
		
		pt.set(rt.right-dw, rt.bottom-dw, rt.right+dw, rt.bottom+dw);
		if (pt.contains(x, y)){
			return 4;
		}
		
		pt.set(rt.centerX()-dw, rt.bottom-dw, rt.centerX()+dw, rt.bottom+dw);
		if (pt.contains(x, y)){
			return 5;
		}
		
		pt.set(rt.left-dw, rt.bottom-dw, rt.left+dw, rt.bottom+dw);
		if (pt.contains(x, y)){
			return 6;
		}
		
		pt.set(rt.left-dw, rt.centerY()-dw, rt.left+dw, rt.centerY()+dw);
		if (pt.contains(x, y)){
			return 7;
		}
		
		if (rt.contains(x, y)){
			return 8;
		}
		return -1;
	}
	
	/**
	 * dw is the half-width of the handle square and dwi the tick length, e.g. width 20 gives dw 10
	 * and dwi 5 by integer division. Type 0 draws four L-shaped corner ticks, type 1 two
	 * full-height side brackets, type 2 full-width top and bottom lines with short end ticks;
	 * other types add nothing.
	 */
	protected void addResizeBox(Path path, int x, int y, int type) {
		int dw = StaticData.resize_box_width / 2;
		int dwi = dw / 2;

		if (type == 0) {
			int left = x - dw;
			int top = y - dw;
			path.moveTo(left, top);
			path.lineTo(left + dwi, top);
			path.moveTo(left, top);
			path.lineTo(left, top + dwi);
			int right = x + dw;
			int bottom=y+dw;
			path.moveTo(right, top);
			path.lineTo(right-dwi, top);
			path.moveTo(right, top);
			path.lineTo(right, top + dwi);
			path.moveTo(right, bottom);
			path.lineTo(right-dwi, bottom);
			path.moveTo(right, bottom);
			path.lineTo(right, bottom - dwi);
			path.moveTo(left, bottom);
			path.lineTo(left + dwi, bottom);
			path.moveTo(left, bottom);
			path.lineTo(left, bottom - dwi);
		} else if (type == 1) {
			int left = x - dw;
			int top = y - dw;
			path.moveTo(left, top);
			path.lineTo(left + dwi, top);
			path.moveTo(left, top);
			path.lineTo(left, y + dw);
			path.lineTo(left + dwi, y + dw);
			int right = x + dw;
			path.moveTo(right, top);
			path.lineTo(right - dwi, top);
			path.moveTo(right, top);
			path.lineTo(right, y + dw);
			path.lineTo(right - dwi, y + dw);
		} else if (type == 2) {
			int left = x - dw;
			int top = y - dw;
			path.moveTo(left, top);
			path.lineTo(x + dw, top);
			path.lineTo(x + dw, top + dwi);
			path.moveTo(x + dw, y + dw - dwi);
			path.lineTo(x + dw, y + dw);

			path.lineTo(left, y + dw);
			path.lineTo(left, y + dw - dwi);
			path.moveTo(left, top);
			path.lineTo(left, top + dwi);

		}
	}
	
	/**
	 * Finds Note-Package below the root element and requires its first child to be NoteItems;
	 * every child of NoteItems is read as an item with a Type attribute. A missing Note-Package or
	 * Type throws a NullPointerException, which is not caught. Parse and I/O errors are printed,
	 * and notes added before the error stay in the list. The stream is not closed here.
	 */
	public static void loadNoteList(List<NoteObject> list, InputStream stm) {
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			factory.setCoalescing(true);
			factory.setIgnoringElementContentWhitespace(true);
			DocumentBuilder builder=factory.newDocumentBuilder();
			Document doc=builder.parse(stm);
			
			Element pkg = doc.getDocumentElement();
			NodeList nodeList = pkg.getElementsByTagName("Note-Package");
			NodeList nl = nodeList.item(0).getChildNodes();
			if (nl != null) {
				Node node = nl.item(0);
				if (node.getNodeName().equals("NoteItems")) {
					NodeList nodeItems = node.getChildNodes();
					for (int i = 0; i < nodeItems.getLength(); i++) {
						node = nodeItems.item(i);
						NamedNodeMap attrs=node.getAttributes();
						int type=NoteObject.getNoteType(attrs.getNamedItem("Type").getNodeValue());
						NoteObject anno=NoteObject.createNoteObject(type);
						if (anno==null)
							continue; // a kind this reader does not know; the others load
						anno.load(node);
						list.add(anno);
						
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Here the root element itself is the item; null comes back for an unknown type or a failed
	 * parse.
	 */
	public static NoteObject loadNote(InputStream stm) {
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			factory.setCoalescing(true);
			factory.setIgnoringElementContentWhitespace(true);
			DocumentBuilder builder=factory.newDocumentBuilder();
			Document doc=builder.parse(stm);
			
			Element node = doc.getDocumentElement();
			if (node != null) {
				NamedNodeMap attrs=node.getAttributes();
				int type=NoteObject.getNoteType(attrs.getNamedItem("Type").getNodeValue());
				NoteObject anno=NoteObject.createNoteObject(type);
				if (anno!=null){
					anno.load(node);
				}
				return anno;
				
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the page's bucket, creating and registering one only when bCreate is true; otherwise
	 * it may return null.
	 */
	private static PageNoteObjects getPageObjects(SparseArray<PageNoteObjects> pageObj,int page,boolean bCreate){
		PageNoteObjects objs=pageObj.get(page);
		if ((objs==null)&&(bCreate)){
			objs=new PageNoteObjects(page);
			pageObj.put(page, objs);
		}
		return objs;
	}
	
	/**
	 * Reads like loadNoteList but from a file, and also files each note under its page. Neither
	 * list nor pageObj is cleared first, so loading twice duplicates every note. A missing file
	 * only logs.
	 */
	public static void getNoteList(File noteFile, List<NoteObject> list,SparseArray<PageNoteObjects> pageObj) {
		if (noteFile.exists()) {
			Log.d("NoteObject", noteFile.getAbsolutePath()+" exists");
			try {
				DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
				factory.setCoalescing(true);
				factory.setIgnoringElementContentWhitespace(true);
				DocumentBuilder builder=factory.newDocumentBuilder();
				Document doc=builder.parse(noteFile);
				
				Element pkg = doc.getDocumentElement();
				NodeList nodeList = pkg.getElementsByTagName("Note-Package");
				NodeList nl = nodeList.item(0).getChildNodes();
				if (nl != null) {
					Node node = nl.item(0);
					if (node.getNodeName().equals("NoteItems")) {
						NodeList nodeItems = node.getChildNodes();
						for (int i = 0; i < nodeItems.getLength(); i++) {
							node = nodeItems.item(i);
							NamedNodeMap attrs=node.getAttributes();
							int type=NoteObject.getNoteType(attrs.getNamedItem("Type").getNodeValue());
							NoteObject anno=NoteObject.createNoteObject(type);
							if (anno==null)
								continue; // a kind this reader does not know; the others load
							anno.load(node);
							list.add(anno);
							getPageObjects(pageObj, anno.page, true).addObject(anno);
						}
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			Log.d("NoteObject", noteFile.getAbsolutePath()+"not exists");
		}
	}
	
	/**
	 * Overwrites the file, writes through the Writer overload, then closes the writer before its
	 * underlying stream.
	 */
	public static void saveNoteList(File noteFile,List<NoteObject> list){
		try {
			OutputStream stm=new FileOutputStream(noteFile);
			OutputStreamWriter osw=new OutputStreamWriter(stm);
			saveNoteList(list, osw);
			osw.close();
			stm.close();	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each note's attributes come first inside its Item, followed by its RC elements. The
	 * NoteItems header attributes are fixed values. The writer is left open for the caller to
	 * close.
	 */
	public static void saveNoteList(List<NoteObject> list,Writer wr) {
		try {
			XmlSerializer serial = Xml.newSerializer();
			serial.setOutput(wr);
			serial.startDocument("UTF-8", true);
			serial.startTag("", "Package");

			serial.startTag("", "Note-Package");
			serial.startTag("", "NoteItems");
			serial.attribute("", "Unit", "PointsM");
			serial.attribute("", "IsImport", "False");
			serial.attribute("", "ReadOnly", "False");
			serial.attribute("", "TextEncode1", "Unicode");
			serial.attribute("", "Author", "Default");
			serial.attribute("", "Version", "1.1");
			for (int i = 0; i < list.size(); i++) {
				serial.startTag("", "Item");
				NoteObject note = list.get(i);
				note.save(serial);
				serial.endTag("", "Item");
			}
			serial.endTag("", "NoteItems");
			serial.endTag("", "Note-Package");

			serial.endTag("", "Package");
			serial.endDocument();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
