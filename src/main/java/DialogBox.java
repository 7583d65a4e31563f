/*
Display a modal dialog on screen.
*/

public final class DialogBox implements GameContext
{

// Renderer:
private static Widget widget = new Widget();

// Show a modal dialog:
public static void showDialog( String title, String text, boolean showBackground )
	{
	// The renderer is one static widget, so each call clears the previous dialog's scene and there
	// is only ever one dialog at a time.
	widget.reset();

	// The width is half the target width, or the title's width in font 8 plus 20 if that is wider,
	// so a long title widens the box.
	int width = MathUtil2.max( Gfx.getTargetWidth() >> 1, 20 + Gfx.getStringWidth( 8, (String)title ) );

	// Title:
	widget.scene.setScale( 32768 );
	widget.scene.appendAlign( 32768 );
	widget.scene.appendFont( 8 );
	widget.scene.appendText( title );

	// Content:
	StringBuffer textBuffer = new StringBuffer( text );
	// Each "{c1}" marker in the text becomes the two icon tags before the markup is parsed into
	// the scene.
	TextUtil.replaceAll( textBuffer, "{c1}", "{i400}{i401}" );
	MarkupParser.parseMarkup( widget.scene, textBuffer.toString(), GameController.menuLayout, GameController.iconIds );
	widget.scene.newLine();

	widget.scene.appendFont( 5 );
	widget.scene.appendAlign( 32768 );

	widget.scene.newLine();

	// Optional background:
	if ( showBackground )
		HudRenderer3.addCallback( widget );

	// The size is set only after all scene content has been appended.
	widget.setRelativeSize( width, Gfx.getTargetHeight() );
	HudRenderer3.styleDefault( widget );
	}

// Draw scaled:
public static void drawScaled( float scale )
	{
	widget.drawScaled( scale );
	}

} // end class DialogBox
