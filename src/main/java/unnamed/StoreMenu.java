/*
 * Shows a store screen on a 208 by 208 canvas that pages through products listed in the
 * application properties, each with optional buy and catalogue buttons. loadTables must run first,
 * because it fills the product name table and sprite codes that parseProducts and initScreen read.
 * initScreen then loads the sprites and calls selectProduct. selectProduct loads the chosen
 * product's image and sprites, picks which buttons show and which one is highlighted, and lays out
 * each row from the bottom up. paint draws from those cached positions according to _screenState,
 * and loadImage is left to subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class StoreMenu
{

    public byte _flags;
    private boolean _showFooter = true;
    private Image _pageImage;
    /**
     * 0 highlights the left button, 1 the right, 2 neither; with 2, selectProduct also clears the
     * left soft key sprite.
     */
    public int _buttonMode;
    public boolean _showLeftButton;
    public boolean _showRightButton;

    // ----------------------------------------------------------------
    // String table of all product names.
    private String _productIds[];
    // Resource ids, one per entry of _productIds
    private short _iconIds[];
    /**
     * Label and corner resource ids, parallel to _iconIds; the corner sprite's text is wrapped
     * into _itemFrame and the label sprite is the right button's text.
     */
    private short _labelIds[];
    private short _cornerIds[];
    // i'th listed product: index into _productIds[] and xxxIds[] (-1 for LOG)
    public int _productKinds[];
    /**
     * Per listed slot, trimmed URI property values; null or empty hides the matching button.
     */
    public String _buyUris[];
    public String _catalogUris[];
    /**
     * 0 store off, 1 static, 2 wap, 3 wapstatic, as read from MG_Impl.
     */
    public int _productMode;
    /**
     * 0 draws the product page, 1 the text of sprites[4], 2 the text of sprites[0], both centred
     * above the footer.
     */
    public int _screenState;
    private boolean _hasTopBar;
    // [ line tables of wrapped text ]
    private short _optionsFrame[];
    /**
     * Each wrapped-line table starts with its line count, and drawLines is called from element 1.
     */
    private short _listFrame[];
    private short _itemFrame[];
    // [ per-product sprites ]
    private Sprite _cornerSprite;
    private Sprite _iconSprite;
    private Sprite _labelSprite;
    // [ paint-related ]
    private int _topBarHeight;
    private int _buttonWidth;
    private int _arrowAnimOffset;
    private int _iconTopY;
    private int _arrowY;
    private int _labelTopY;
    private int _leftButtonTopY;
    private int _rightButtonTopY;
    private int _footerHeight;
    /**
     * Resource codes for the 11 entries of sprites, filled by loadTables and loaded by initScreen.
     */
    private short _spriteCodes[];

    /**
     * Resets the clip to the full screen and clears it white; paint calls it first each frame, and
     * subclasses may override it.
     */
    protected void paintBackground(Graphics g) {
    	g.setClip(0, 0, 208, 208);
        g.setColor(0xffffff);
        g.fillRect(0, 0, 208, 208);
    }

    /**
     * parseProducts runs only on the first call. Sprites are loaded before selectProduct because
     * the LOG entry and the button layout use sprites[1] to sprites[6] and sprites[10].
     * With the store off, or no product to list, nothing is selected.
     */
    public final void initScreen() {
        int i;
        if(_productKinds == null)
            parseProducts();
        if(_productMode == 0)
            return;
        for(i=0;i<sprites.length;i++)
            sprites[i] = Painter.loadSprite(_spriteCodes[i], null);
        phase = 0;
        needsRedraw = true;
        _screenState = 0;
        selectProduct(0);
        Painter.setFont(resources[0]);
        // States 2 and 1 show these frames, wrapped to 198 px in the body font set just before.
        _optionsFrame = Painter.wrapText(sprites[0], null, 198, (short)124);
        _listFrame = Painter.wrapText(sprites[4], null, 198, (short)124);
    }

    /**
     * Bytes: byte 0 is skipped, byte 1 is the product count n, then n names each as a length byte
     * plus that many bytes, then three blocks of n shorts for icon, label and corner ids, then 11
     * sprite codes. With n = 3 the label block starts 6 bytes after the icon block and the corner
     * block 12 after; the loop moves pos 6 bytes and the jump of 12 lands on the sprite codes.
     */
    public final void loadTables(byte bytes[]) {
    	int index;
        int pos = 1;
        int productCount = bytes[pos++];
        _productIds = new String[productCount];
        _iconIds = new short[productCount];
        _labelIds = new short[productCount];
        _cornerIds = new short[productCount];
        for(index=0;index<productCount;index++) {
        	int productIdLen = bytes[pos++];
            _productIds[index] = new String(bytes, pos, productIdLen);
            pos += productIdLen;
        }
        int labelOffset = productCount<<1;
        int cornerOffset = productCount<<2;
        for(index=0;index<productCount;index++) {
        	_iconIds[index] = Painter.readShort(bytes, pos);
        	_labelIds[index] = Painter.readShort(bytes, pos+labelOffset);
        	_cornerIds[index] = Painter.readShort(bytes, pos+cornerOffset);
        	pos += 2;
        }
        pos += cornerOffset;
        for(index = 0; index < sprites.length; index++) {
        	_spriteCodes[index] = Painter.readShort(bytes, pos);
            pos += 2;
        }
    }

    public final void paint(Graphics g) {
        paintBackground(g);
        Painter.setGraphics(g);
        switch(_screenState) {
        case 0:
        	// Counts 6 down to 0 and wraps once per paint; the arrows shift inward by half of it,
        	// 3 to 0 px, which gives the nudge animation.
        	_arrowAnimOffset--;
            if(_arrowAnimOffset < 0)
                _arrowAnimOffset = 6;
            if(_hasTopBar) {
            	g.setColor(0x4d8f);
                Painter.setFont(resources[4]);
                g.fillRect(0, 0, 208, _topBarHeight);
                // Anchor 17 is HCENTER|TOP, so the title is centred on x 104.
                Painter.drawSprite(sprites[9], 104, 1, 17);
            }
            if(_pageImage != null) {
            	g.drawImage(_pageImage, 104, _iconTopY, 17);
                if(_productKinds.length > 1) {
                	// Arrows sit a quarter of the side margin in: for a 120 px image (208-120)>>2
                	// - 4 = 18, so the left tip is at x 18 and the right at 190.
                	drawArrowLeft(g, (208-_pageImage.getWidth()>>2)-4, _arrowY);
                	drawArrowRight(g, 208-((208-_pageImage.getWidth()>>2)-4), _arrowY);
                }
                Painter.setFont(resources[0]);
                Painter.drawLines(_cornerSprite, _itemFrame, 1, _itemFrame[0], 104, _labelTopY, 17);
            } else {
            	Painter.setFont(resources[0]);
                Painter.drawSprite(_iconSprite, 104, _iconTopY, 17);
                Painter.drawLines(_cornerSprite, _itemFrame, 1, _itemFrame[0], 104, _labelTopY, 17);
                if(_productKinds.length > 1) {
                	drawArrowLeft(g, 1, _arrowY);
                	drawArrowRight(g, 207, _arrowY);
                }
            }
            if(_showLeftButton) {
            	boolean activated;
                if(_buttonMode == 0)
                    activated = true;
                else
                    activated = false;
                drawButton(g, _leftButtonTopY, _buttonWidth, sprites[10], activated);
            }
            if(_showRightButton) {
            	boolean activated;
                if(_buttonMode == 1)
                    activated = true;
                else
                    activated = false;
                drawButton(g, _rightButtonTopY, _buttonWidth, _labelSprite, activated);
            }
        	break;
        case 1:
            Painter.setFont(resources[0]);
            // 208 - _footerHeight >> 1 means (208 - footer)/2 because shift binds looser than
            // minus; anchor 3 centres the text block there.
            Painter.drawLines(sprites[4], _listFrame, 1, _listFrame[0], 104, 208 - _footerHeight >> 1, 3);
            break;
        case 2:
            Painter.setFont(resources[0]);
            Painter.drawLines(sprites[0], _optionsFrame, 1, _optionsFrame[0], 104, 208 - _footerHeight >> 1, 3);
            break;
        }
        if(_showFooter) {
            Painter.setFont(resources[3]);
            // Soft key labels hang from their bottom corners (36 is LEFT|BOTTOM, 40 RIGHT|BOTTOM)
            // at the screen bottom, moved by the footer font's line gap.
            if(leftButton != null)
                Painter.drawSprite(leftButton, 2, (Painter.getLineGap() + 208) - 2, 36);
            if(rightButton != null)
                Painter.drawSprite(rightButton, 206, 208 + Painter.getLineGap() - 2, 40);
        }
    }

    /**
     * Returns the page image for a product id or for "LOG"; a null result makes the page draw the
     * icon sprite and reserve one text line for it instead.
     */
    public abstract Image loadImage(String name);

    /**
     * index is a list position; _productKinds maps it to a table index, and -1 gives the LOG page
     * built from sprites[1] to sprites[3].
     */
    public final void selectProduct(int index) {
        int j;
        selectedIndex = _productKinds[index];
        if(selectedIndex != -1) {
        	_pageImage = loadImage(_productIds[selectedIndex]);
            _cornerSprite = Painter.loadSprite(_cornerIds[selectedIndex], null);
            _labelSprite = Painter.loadSprite(_labelIds[selectedIndex], null);
            _iconSprite = Painter.loadSprite(_iconIds[selectedIndex], null);
            switch(_productMode) {
            case 1:
            	_showLeftButton = false;
            	_showRightButton = true;
            	_buttonMode = 1;
            	break;
            case 2:
                // Each button shows only when its URI is non-empty; the left one takes the
                // highlight, and with neither shown _buttonMode becomes 2.
                _showLeftButton =  _buyUris[index]!=null && _buyUris[index].compareTo("")!=0;
                _showRightButton = _catalogUris[index]!=null && _catalogUris[index].compareTo("")!=0;
                if(_showLeftButton)
                    _buttonMode = 0;
                else if(_showRightButton)
                    _buttonMode = 1;
                else
                    _buttonMode = 2;
                break;
            case 3:
            	_showRightButton = true;
            	if(_buyUris[index]!=null && _buyUris[index].compareTo("")!=0) {
                    _showLeftButton = true;
                    _buttonMode = 0;
            	} else {
            		_showLeftButton = false;
                    _buttonMode = 1;
            	}
            	break;
            }
        } else {
        	_pageImage = loadImage("LOG");
        	_cornerSprite = sprites[1];
        	_labelSprite = sprites[2];
        	_iconSprite = sprites[3];
        	_showLeftButton = false;
        	if(_productMode == 2) {
                if(_catalogUris[index]==null || _catalogUris[index].compareTo("")==0) {
                    _buttonMode = 2;
                    _showRightButton = false;
                } else {
                	_buttonMode = 1;
                	_showRightButton = true;
                }
            } else {
            	_buttonMode = 1;
            	_showRightButton = true;
            }
        }
        // The left soft key is dropped when no button is active; the right one is always
        // sprites[6].
        if(_buttonMode != 2)
        	leftButton = sprites[5];
        else
        	leftButton = null;
        rightButton = sprites[6];
        _buttonWidth = 166;
        _footerHeight = 0;
        // Layout runs bottom up from i_top. With a 14 px line and 2 px gap (12 px text), footer on
        // and both buttons, 208-12-2 = 194, the right button top is 194-5-12 = 177, the left
        // 177-5-12 = 160, then 2 more gives 158.
        int i_top = 208;
        if(_showFooter) {
        	Painter.setFont(resources[3]);
        	_footerHeight = Painter.getLineHeight() - Painter.getLineGap();
        	i_top = 208 - _footerHeight;
        }
        i_top -= 2;
        // [ Find the menu buttons' vertical positions and the common button width ]
        if(_showRightButton) {
        	i_top -= 5;
        	if(_buttonMode == 1)
        		Painter.setFont(resources[2]);
        	else
        		Painter.setFont(resources[1]);
        	i_top -= Painter.getLineHeight() - Painter.getLineGap();
        	_rightButtonTopY = i_top;
            // Width covers the label text, 6 px on each side and one more text height; it only
            // grows from 166.
            j = Painter.getTextWidth(_labelSprite) + 6 + (Painter.getLineHeight() - Painter.getLineGap()) + 6;
            if(j > _buttonWidth)
            	_buttonWidth = j;
        }
        if(_showLeftButton) {
        	i_top -= 5;
        	if(_buttonMode == 0)
        		Painter.setFont(resources[2]);
        	else
        		Painter.setFont(resources[1]);
        	i_top -= Painter.getLineHeight() - Painter.getLineGap();
        	_leftButtonTopY = i_top;
        	j = Painter.getTextWidth(sprites[10]) + 6 + (Painter.getLineHeight() - Painter.getLineGap()) + 6;
        	if(j > _buttonWidth)
        		_buttonWidth = j;
        }
        // With both buttons, the left one gets 2 more px of gap above the right.
        if(_showRightButton && _showLeftButton) {
        	i_top -= 2;
        	_leftButtonTopY = i_top;
        }
        i_top -= 2;
        if(_pageImage != null) {
        	Painter.setFont(resources[0]);
        	_itemFrame = Painter.wrapText(_cornerSprite, null, 206, (short)124);
        	// A text block is lines times line height minus the trailing gap; the arrows are
        	// centred on the image's height.
        	i_top -= _itemFrame[0] * Painter.getLineHeight() - Painter.getLineGap();
        	_labelTopY = i_top;
        	i_top -= _pageImage.getHeight();
        	_iconTopY = i_top;
        	_arrowY = _iconTopY + (_pageImage.getHeight()>>1);
        } else {
        	Painter.setFont(resources[0]);
        	_itemFrame = Painter.wrapText(_cornerSprite, null, 201, (short)124);
        	i_top -= _itemFrame[0] * Painter.getLineHeight();
        	_labelTopY = i_top;
        	i_top -= Painter.getLineHeight();
        	_iconTopY = i_top;
        	_arrowY = _iconTopY + (Painter.getLineHeight()-Painter.getLineGap()>>1);
        }
        i_top--;
        Painter.setFont(resources[4]);
        // The top bar is the title font's text height plus 2 px, and is drawn only when that much
        // space is left.
        _topBarHeight = Painter.getLineHeight() - Painter.getLineGap() + 1 + 1;
        if(i_top >= _topBarHeight) {
        	_hasTopBar = true;
        	i_top -= _topBarHeight;
        } else {
        	_hasTopBar = false;
        }
        // Spread the remaining free space between the rows
        if(i_top > 0) {
            // Spare space is spread by raising rows: the icon by 70%, the label by 45%, the
            // buttons by 20%. With 40 px spare, j = 12 and k = l = 10, so the icon rises 28, the
            // label 18 and the buttons 8, leaving gaps of 12, 10, 10 and 8 from top to bottom.
            j = i_top * 3 / 10;
            int k = i_top >> 2;
            int l = i_top >> 2;
            _iconTopY -= i_top - j;
            _arrowY -= i_top - j;
            _labelTopY -= i_top - j - k;
            _leftButtonTopY -= i_top - j - k - l;
            _rightButtonTopY -= i_top - j - k - l;
        }
    }

    /**
     * Fills a left-pointing triangle, tip at realxl and base 8 px to the right, one vertical line
     * per column, then outlines it; the fill matches the top bar (0x4d8f) and the outline the
     * button highlight (0x6f9dc7).
     */
    private void drawArrowLeft(Graphics g, int x, int y) {
        int realxl = x + (_arrowAnimOffset >> 1);
        g.setColor(19855);
        for(int j1 = 0; j1 <= 8; j1++)
            g.drawLine(realxl + j1, y - j1, realxl + j1, y + j1);

        g.setColor(7314887);
        g.drawLine(realxl, y, realxl + 8, y - 8);
        g.drawLine(realxl, y, realxl + 8, y + 8);
        g.drawLine(realxl + 8, y - 8, realxl + 8, y + 8);
    }

    /**
     * Mirror of drawArrowLeft: the point is at x and the base is 8 px to the left.
     */
    private void drawArrowRight(Graphics g, int x, int y) {
        int realxl = x - (_arrowAnimOffset >> 1);
        g.setColor(19855);
        for(int j1 = 0; j1 <= 8; j1++)
            g.drawLine(realxl - j1, y - j1, realxl - j1, y + j1);

        g.setColor(7314887);
        g.drawLine(realxl, y, realxl - 8, y - 8);
        g.drawLine(realxl, y, realxl - 8, y + 8);
        g.drawLine(realxl - 8, y - 8, realxl - 8, y + 8);
    }

    /**
     * _flags is a byte, so the compound assignment keeps only the low eight bits of flag.
     */
    public final void addFlags(int flag) {
        _flags |= flag;
    }

    /**
     * Both arrays hold 11 entries, the count loadTables reads and initScreen loads.
     */
    public StoreMenu() {
        _flags = 0;
        _showFooter = true;
        leftButton = null;
        rightButton = null;
        midlet = null;
        resources = null;
        needsRedraw = true;
        _pageImage = null;
        phase = 0;
        selectedIndex = 0;
        title = null;
        _buttonMode = 0;
        _showLeftButton = true;
        _showRightButton = true;
        _productIds = null;
        _iconIds = null;
        _labelIds = null;
        _cornerIds = null;
        _productKinds = null;
        _buyUris = null;
        _catalogUris = null;
        _productMode = 0;
        _screenState = 0;
        _hasTopBar = false;
        _optionsFrame = null;
        _listFrame = null;
        _itemFrame = null;
        _cornerSprite = null;
        _iconSprite = null;
        _labelSprite = null;
        _topBarHeight = 0;
        _buttonWidth = 0;
        _arrowAnimOffset = 6;
        _iconTopY = 0;
        _arrowY = 0;
        _labelTopY = 0;
        _leftButtonTopY = 0;
        _rightButtonTopY = 0;
        _footerHeight = 0;
        _spriteCodes = new short[11];
        sprites = new Sprite[11];
    }

    /**
     * Fills the whole box black, then the interior one pixel smaller, which leaves a black right
     * and bottom edge, then adds a light top and left edge. Height is text height + 5, and the box
     * is centred horizontally.
     */
    private void drawButton(Graphics g, int top, int width, Sprite sprite, boolean active) {
    	boolean drawMarker = false;
        if(active) {
        	Painter.setFont(resources[2]);
            if(resources[2] == resources[1])
            	drawMarker = true;
        } else {
        	Painter.setFont(resources[1]);
        }
        int textHeight = Painter.getLineHeight()-Painter.getLineGap();
        int btnHeight = textHeight + 3 + 2;
        int left = 208 - width >> 1;
        // [ Draw border ]
        g.setColor(0);
        g.fillRect(left, top, width, btnHeight);
        // [ Draw interior ]
        g.setColor(0x4d8f);
        g.fillRect(left, top, width-1, btnHeight-1);
        // [ Draw highlight ]
        g.setColor(0x6f9dc7);
        g.drawLine(left+1, top+1, left+width-2, top+1);
        g.drawLine(left+1, top+1, left+1, top+btnHeight-3);
        // [ Draw selection marker when both fonts are the same ]
        if(drawMarker) {
            // When the active and inactive fonts are the same object, a white right-pointing
            // triangle marks the active button instead.
            g.setColor(0xffffff);
            int markerX = left + (textHeight>>1) + 3;
            int markerY = top + (btnHeight>>1);
            int markerSize = (textHeight>>1) - 1;
            for(int i = 0; i <= markerSize; i++)
                g.drawLine(markerX - i, markerY - i, markerX - i, markerY + i);

        }
        // [ Draw button label ]
        Painter.drawSprite(sprite, 104, top + 2, 17);
    }

    /**
     * Fonts by use: 0 body, 1 idle button, 2 active button, 3 soft keys, 4 title.
     */
    public Object resources[];
    public Sprite sprites[];
    public MIDlet midlet = null;
	public boolean needsRedraw = true;
	public int phase = 0;
	public int selectedIndex = 0;
	public String title = null;
	public Sprite leftButton = null;
    public Sprite rightButton = null;

	/**
	 * Needs _productIds from loadTables. A first pass counts entries that are LOG or known names
	 * to size the arrays; an empty list or a zero count turns the store off.
	 */
	public final void parseProducts() {
        midlet = Painter.midlet;

        // Using the MG_Impl parameter to set the Implementation
        // Track if the parameter exists and is formed correctly
        String implType = midlet.getAppProperty ("MG_Impl");
        // "off" is matched case-sensitively and the other values after lowercasing; any other
        // value turns the store off.
        if (implType == null || implType.equals ("off")) {
            _productMode = 0;
            return;
	    }

        if(implType.toLowerCase().equals("static"))
        	_productMode = 1;
        else if(implType.toLowerCase().equals("wapstatic"))
        	_productMode = 3;
        else if(implType.toLowerCase().equals("wap"))
        	_productMode = 2;
        else {
        	_productMode = 0;
        	return;
        }
        String productList = midlet.getAppProperty ("MG_PRODUCTS");
        if (productList == null || productList.length() == 0) {
            _productMode = 0;
            return;
        }
        // [ parse the product list ]
		int i = -1;
		int slot = 0;
		do {
            int nextCommaPos = 1 + i;
            String aproduct = "";
            i = midlet.getAppProperty ("MG_PRODUCTS").indexOf(',', nextCommaPos);
            if (i == -1)
                aproduct = midlet.getAppProperty ("MG_PRODUCTS").substring(nextCommaPos);
            else
                aproduct = midlet.getAppProperty ("MG_PRODUCTS").substring(nextCommaPos, i);
            if (aproduct.equals("LOG"))
                slot++;
            else {
            	// Does the app property have a corresponding product?
		        boolean existProdProperty = false;
		        for (int j = 0; j < _productIds.length; j++)
		            if (_productIds[j].equals(aproduct)) {
		                existProdProperty = true;
		                break;
		            }
		        if (existProdProperty) slot++;
            }
		} while(i != -1);
		if (slot == 0) _productMode = 0;
		_productKinds = new int[slot];
		_buyUris = new String[slot];
		_catalogUris = new String[slot];
		// i is -1 after the first pass, so this pass starts again at position 0. An unknown name
		// steps slot back so the next entry reuses it: for "A,X,LOG" with only A known the count
		// is 2, A fills slot 0, X is skipped and LOG fills slot 1.
		for (slot = 0; slot < _productKinds.length; slot++) {
            String aproduct;
            int nextCommaPos = 1 + i;
            aproduct = null;
            i = midlet.getAppProperty ("MG_PRODUCTS").indexOf(',', nextCommaPos);
            if (i == -1)
                aproduct = midlet.getAppProperty ("MG_PRODUCTS").substring(nextCommaPos);
            else
                aproduct = midlet.getAppProperty ("MG_PRODUCTS").substring(nextCommaPos, i);
        	if (!aproduct.equals("LOG")) {
        		_productKinds[slot] = -2;
        		_buyUris[slot] = null;
        		_catalogUris[slot] = null;
                for (int j = 0; j < _productIds.length; j++)
                {
                    if (!_productIds[j].equals(aproduct)) {
                        continue;
                    }
                    _productKinds[slot] = j;
                    _buyUris[slot] = midlet.getAppProperty("MG_BUYURI_" + aproduct);
                    _catalogUris[slot] = midlet.getAppProperty ("MG_CATURI_" + aproduct);
                    if (_buyUris[slot] != null)
                    	_buyUris[slot] = _buyUris[slot].trim();
                    if (_catalogUris[slot] != null)
                    	_catalogUris[slot] = _catalogUris[slot].trim();
                    break;
                }
                // Unknown product: reuse this slot for the next entry
                if (_productKinds[slot] == -2)
                {
                    slot--;
                }
            } else {
            	// LOG entries carry only a catalogue URI.
            	_productKinds[slot] = -1;
            	_buyUris[slot] = null;
            	_catalogUris[slot] = midlet.getAppProperty("MG_CATURI_LOG");
                if(_catalogUris[slot]!=null)
                	_catalogUris[slot] = _catalogUris[slot].trim();
            }
		}
    }

}
