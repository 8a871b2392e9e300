/*
 * Builds a tree of table-of-contents entries from catalog XML. Each node holds a title, a target
 * page, x, y and a type, and is linked to others by first-child, next-sibling and parent
 * references. fromXML streams the bytes through the SAX handler, which keeps a cursor node: it
 * moves down on items, sideways on item, and back up when items closes. fromXML1 builds a DOM
 * instead and walks it recursively with parseChild, which reads titles through getNodeValue.
 * Neither parser sets Level; only SetItem does.
 */
package com.drarorel.android.cajreader;

import com.drarorel.android.util.NdList;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class CatalogItem
{
	public static final String TAG = "CatalogItem";
	public String Title = null; ///<章节名称
	public int Level = 0; ///<子节深度
	public int Type = 0; ///<类型
	public int Page = 0; ///<页码
	public int x = 0; ///<X坐标
	public int y = 0; ///<Y坐标
	/**
	 * Children form a singly linked list: Child points to the first child, and each further child
	 * hangs off the previous one's Sibling.
	 */
	public CatalogItem Child = null; ///<第一个子章节
	public CatalogItem Sibling = null; ///<兄弟节点
	public CatalogItem Parent = null; ///<父节点
	
	public CatalogItem()
	{
		this.Title = null;
		this.Level = 0;
		this.Child = null;
		this.Sibling = null;
	}
	
	public void SetItem(String title, int level, int page, int x, int y)
	{
		this.Title = title;
		this.Level = level;
		this.Page = page;
		this.x = x;
		this.y = y;
	}
	
	public void SetChild(CatalogItem child)
	{
		this.Child = child;
	}
	
	public void SetSibling(CatalogItem sibling)
	{
		this.Sibling = sibling;
	}

	/**
	 * Every handler writes into or moves the single cursor curItem, which starts at the root
	 * passed in, so elements must arrive in document order from one parse.
	 */
	public static class CatalogParserHandler extends DefaultHandler {
		private CatalogItem curItem = null;
		private StringBuffer currentValue = new StringBuffer();
		
		public CatalogParserHandler(CatalogItem item){
			curItem = item;
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes attributes) throws SAXException {
			// Clearing at each start tag means a name element's text is only what came after its
			// own opening tag.
			currentValue.delete(0, currentValue.length());
			
			if(qName.equals("dest")){
				String t = attributes.getValue("type");
				if(t != null && t.length() > 0){
					curItem.Type = Integer.parseInt(t);
				}
				else{curItem.Type = 0;}
				
				t = attributes.getValue("page");
				// page has no fallback value; parseInt needs a number here.
				curItem.Page = Integer.parseInt(t);
				
				t = attributes.getValue("x");
				if(t != null && t.length() > 0){
					curItem.x = Integer.parseInt(t);
				}
				else{curItem.x = 0;}
				
				t = attributes.getValue("y");
				if(t != null && t.length() > 0){
					curItem.y = Integer.parseInt(t);
				}
				else{curItem.y = 0;}
			}
			else if(qName.equals("items")){
				// The node made for items becomes the first child and the new cursor, and each
				// following item adds a sibling after it. So items holding two item elements
				// yields this node then two more, and a name or dest seen before the first item
				// lands on this first node.
				CatalogItem cItem = new CatalogItem();
				cItem.Parent = curItem;
				curItem.Child = cItem;
				curItem = cItem;
			}
			else if(qName.equals("item")){
				CatalogItem cItem = new CatalogItem();
				curItem.Sibling = cItem;
				// The new sibling copies the previous node's parent link so that closing items can
				// climb back to the owning entry.
				cItem.Parent = curItem.Parent;
				curItem = cItem;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			currentValue.append(ch, start, length);
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			if(qName.equals("name")){
				curItem.Title = currentValue.toString().trim();
			}
			else if(qName.equals("items")){
				// By now curItem is the last sibling, and its Parent is the node that opened
				// items, so the cursor returns to that entry.
				curItem = curItem.Parent;
			}
		}
		
	}

	/**
	 * Always returns the root node given to the handler, never null; after a caught parse error it
	 * holds whatever was filled in before the error.
	 */
	public static CatalogItem fromXML(byte[] bytes)
	{
		CatalogItem item = null;
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		
		item = new CatalogItem();
		CatalogParserHandler handler = new CatalogParserHandler(item);
		SAXParser loaderParser;
		try {
			loaderParser = factory.newSAXParser();
			loaderParser.parse(byteInputStream, handler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return item;
	}
	
	/**
	 * Returns null when the document element is not catalog or when parsing throws one of the
	 * caught exceptions; otherwise returns the head of the top-level list built by parseChild.
	 */
	public static CatalogItem fromXML1(byte[] bytes){
		CatalogItem item = null;
		ByteArrayInputStream inStream = new ByteArrayInputStream(bytes);
		
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		Document document;
		Element elem;
		try 
		{
			factory = DocumentBuilderFactory.newInstance();

			factory.setCoalescing(false);
			factory.setIgnoringElementContentWhitespace(false);

			builder = factory.newDocumentBuilder();

			document = builder.parse(inStream);
			elem = document.getDocumentElement();
			if(elem.getNodeName().equals("catalog")){
				// The catalog's own nodes are the top level; parseChild goes down into each items.
				NodeList nl = elem.getChildNodes();
				if (nl != null)
				{
					item = parseChild(nl);
				}
			}
		}
		catch (SAXParseException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return item;
	}
	
	/**
	 * Builds one sibling list from a node list. Nodes directly in the list fill the first node,
	 * each item appends a new sibling filled from its own children, and each items recurses to
	 * build a child list. Other nodes, such as whitespace text, are skipped. For name, dest, item,
	 * item the result is the titled first node followed by two siblings.
	 */
	public static CatalogItem parseChild(NodeList nodes){
		CatalogItem result = null;
		try {
			CatalogItem curItem = null;
			CatalogItem newItem = new CatalogItem();
			result = curItem = newItem;
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node n = nodes.item(i);
				String t = n.getNodeName();
				if (t.equals("items"))
				{ // 处理子节点
					curItem.Child = parseChild(n.getChildNodes());
				}
				else if (t.equals("name"))
				{ // 名称节点
					curItem.Title = getNodeValue(n);
				}
				else if (t.equals("dest"))
				{ // 数据指向节点
					NamedNodeMap m = n.getAttributes();
					// getNamedItem returns null for an absent attribute, so a dest missing type,
					// page, x or y raises a NullPointerException. That exception is caught below,
					// and the list built up to that point is returned.
					String s_type = m.getNamedItem("type").getNodeValue();
					if (s_type != null && s_type.length() > 0)
					{
						curItem.Type = Integer.parseInt(s_type);
					}
					else
					{
						curItem.Type = 0;
					}
					s_type = m.getNamedItem("page").getNodeValue();
					curItem.Page = Integer.parseInt(s_type);
					s_type = m.getNamedItem("x").getNodeValue();
					if (s_type != null && s_type.length() > 0)
					{
						curItem.x = Integer.parseInt(s_type);
					}
					else
					{
						curItem.x = 0;
					}
					s_type = m.getNamedItem("y").getNodeValue();
					if (s_type != null && s_type.length() > 0)
					{
						curItem.y = Integer.parseInt(s_type);
					}
					else
					{
						curItem.y = 0;
					}
				}
				else if (t.equals("item"))
				{ // 处理下一个兄弟节点
					CatalogItem cItem = new CatalogItem();
					curItem.Sibling = cItem;
					curItem = cItem;
					NodeList nl = n.getChildNodes();
					for (int j = 0; j < nl.getLength(); j++)
					{
						Node nc = nl.item(j);
						String tc = nc.getNodeName();
						// Reads the same three child names as the outer loop, but for the new
						// sibling; an item nested directly inside an item is not read here.
						if (tc.equals("items"))
							curItem.Child = parseChild(nc.getChildNodes());
						else if (tc.equals("name"))
							curItem.Title = getNodeValue(nc);
						else if (tc.equals("dest"))
						{
							NamedNodeMap mc = nc.getAttributes();
							String s_type = mc.getNamedItem("type").getNodeValue();
							if (s_type != null && s_type.length() > 0)
								curItem.Type = Integer.parseInt(s_type);
							else
								curItem.Type = 0;
							s_type = mc.getNamedItem("page").getNodeValue();
							curItem.Page = Integer.parseInt(s_type);
							s_type = mc.getNamedItem("x").getNodeValue();
							if (s_type != null && s_type.length() > 0)
								curItem.x = Integer.parseInt(s_type);
							else
								curItem.x = 0;
							s_type = mc.getNamedItem("y").getNodeValue();
							if (s_type != null && s_type.length() > 0)
								curItem.y = Integer.parseInt(s_type);
							else
								curItem.y = 0;
						}
					}
				}
			}
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * For a name element holding only text, the first child of the NdList view is that text node,
	 * and its value is the title. A node with no children falls back to its own value, which DOM
	 * defines as null for elements.
	 */
	public static String getNodeValue(Node n)
	{
		NdList nl = new NdList(n.getChildNodes());
		return (nl.getLength() > 0) ? nl.item(0).getNodeValue() : n.getNodeValue();
	}
}
