import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PingCanvas extends Canvas implements Runnable {
	  
	public Font	font = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	
	// This is the extended Image class and this class
	// may not be available by all phones. We will take care for this.
	
	boolean hasExtendedImage; 
	boolean hasMediaManager;
	boolean colorDisplay;

	// The display we draw to.
	Display display;
	
	// Description of the current state of our game and other values used.
	boolean running=true;
	long time=System.currentTimeMillis();

	/**
	 * state: 0 standing, 1 waiting for the jump key, 2 falling, 3 flying, 4 sliding, 5 showing the
	 * result.
	 */
	int left, top, state, stateCnt, keyY;
	int bouncePos, dropPos; 
	boolean crashed;
	int x,y;  
	int vx, vy;
    
    // Those are our pictures.
	Image[] ping_a = new Image[9];
	Image[] stolb = new Image[8];
	Image back_buffer; 
	Image background; 
	Image ping_stand; 
	Image ping_look; 
	Image ping_jump; 
	Image ping_drop; 
	Image flag_normal; 
	Image flag_victory; 
	Image ten; 
	
	Image yeti_normal;
	Image yeti_before;
	Image yeti_after;

	Image yama;
    // Label that shows the reached distance.
    Image result;

    Graphics g_back_buffer;
    Graphics g_background;
    Graphics g_result;
    
    
    // Uses interface to the very nice extended image
	// which would eliminate flackering. 
	// As not all phones support this feature,
	// we will just make it null by default.
	ExtendedImage extendedImage=null;
    
   //Sounds 
    Player startSound,missSound,bumpSound,slideSound,takeOffSound;

    
    /**
     * All loading shares one try block, so the first failure skips every later load and leaves
     * those fields null.
     */
    public PingCanvas(Display display) {
		this.display = display;
    	hasExtendedImage =isClassAvailable("com.siemens.mp.game.ExtendedImage");
    	hasMediaManager =isClassAvailable("com.siemens.mp.media.Manager");
    	colorDisplay = display.isColor();

       // We load our images.
		try {
			
			// Centers the 104x80 back buffer; on a 132-wide screen left is 14.
			top = ( getHeight() - 80) / 2;
			left = ( getWidth() - 104) / 2;

			// Create the back buffer and extend it, if supported

			back_buffer = Image.createImage( 104, 80);
			g_back_buffer = back_buffer.getGraphics(  );
			
			if (hasExtendedImage)
			{
				extendedImage = new  ExtendedImage( back_buffer);
			}
			
			System.gc(  );

			background = Image.createImage( 200, 80);
			g_background = background.getGraphics(  );
			
			if (colorDisplay )
			{
			    g_background.drawImage( loadImage(  "vfon" ), 0, 0, 
					Graphics.LEFT | Graphics.TOP );
			}
			else
			{
				g_background.drawImage( loadImage(  "vfon1" ), 0, 0, 
						Graphics.LEFT | Graphics.TOP );
				g_background.drawImage( loadImage(  "vfon2" ), 100, 0, 
						Graphics.LEFT | Graphics.TOP );
				
			}
				
			ping_stand = loadImage( "ping_stand" );
			ping_look  = loadImage( "ping_look"  );
			ping_jump  = loadImage( "ping_jump"  );
			ping_drop  = loadImage( "ping_drop"  );
			flag_normal= loadImage( "ping_torch" );
			flag_victory=loadImage( "ping_finish");
		    
			// Flight frames of the penguin, indexed by vertical speed.
			ping_a[ 8] =loadImage(   "ping_m3"  );
			ping_a[ 7] =ping_a[ 8];
			ping_a[ 6] =loadImage(   "ping_m2"  );
			ping_a[ 5] =loadImage(   "ping_m1"  );
			ping_a[ 4] =loadImage(   "ping_0"  );
			ping_a[ 3] =loadImage(   "ping_p1"  );
			ping_a[ 2] =loadImage(   "ping_p2"  );
			ping_a[ 1] =ping_a[ 2];
			ping_a[ 0] =ping_a[ 2];
			
			// And do some loading to do...
			stolb[0]=loadImage("stolb_100");
			stolb[1]=loadImage("stolb_150");
			stolb[2]=loadImage("stolb_200");
			stolb[3]=loadImage("stolb_250");
			stolb[4]=loadImage("stolb_300");
			// Indices 5 to 7 are blank 1x1 images; run() indexes stolb with (x/10-150)/100, which
			// stays within 0..7 while x is below 9500.
			stolb[5]=stolb[6]=stolb[7]=Image.createImage( 1, 1);
			
			ten =loadImage( "ten" );

			
			result = Image.createImage( 31, 16);
			g_result = result.getGraphics();			
			g_result.setFont(font);
			yeti_normal=loadImage( "yeti_norm" ); 
			yeti_before=loadImage( "yeti_pered" ); 
			yeti_after=loadImage( "yeti_posle" );
			yama = loadImage("yama");			
			
			startSound=loadSound("start.wav" );
			missSound=loadSound("wwhhh.wav" );
			
			bumpSound=loadSound("bum.wav" );
			slideSound=loadSound("slide.wav" );
			takeOffSound=loadSound("wwow.wav" );
			

		} 
		catch(Exception e) { 
			// We should perhaps be able to display an error message... 
			System.err.println(e.toString()); 
			}

		// Display(this) shows the game.
		display.setCurrent( this);


        // Reset our game. 	
		reset();
		
		  
		// Start the game loop.
		new Thread( this).start();
	} 
	
    // This is the paint routine.
	protected void paint( Graphics g) 
	{ 
		// If hasExtendedImage is available, we don't need to do
		// this. It's done with the ExtendedImage.blitToScreen command.
		if (!hasExtendedImage)
			g.drawImage( back_buffer, left, top, 
				Graphics.TOP | Graphics.LEFT); 
	} 

	protected void keyPressed( int keyCode) 
	{ 
	
		// The clear key (-12) leaves the application.
		if( keyCode == -12) 
		{ 
			running = false;
			
			// Give the game loop time to stop.
			try {Thread.sleep(100);} catch(Exception e) {}
			
			Pingu.exit();
			return; 
		} 
		
		// Here the real game logic is done.
		
		synchronized (this) {
		switch( state) {
			case 1: 
				state = 2;
				vy = 4;
				keyY = 0;
				stateCnt = 0;
				// The yeti is drawn into background, which run() copies into the back buffer every
				// frame, so it stays until redrawn.
				g_background.drawImage( yeti_before, 167, 41, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				long cur = System.currentTimeMillis();
				// Only the first key press in state 2 counts: afterwards keyY holds y, which
				// starts at 7 and only grows here.
				if( keyY == 0) {
					// time - cur is what is left of the current 50 ms frame, so 50 minus it is the
					// elapsed part; vy 40 at a frame boundary gives incr 4. The cur % 4 term adds
					// -2 to 1.
					int incr = vy * (50 - (int )(time - cur)) / 500;
					y += incr + ((int )( cur % 4) - 2);
					keyY = y;
					g_background.drawImage( yeti_after, 167, 41, Graphics.TOP | Graphics.LEFT);
					// Only a press while y is 42 to 60 launches the flight; any other press just
					// plays a sound and the fall goes on.
					if( keyY >= 42 && keyY <= 60) {
					
						playSound(takeOffSound);
						
						state =  3;
						// keyY 42 gives vy -90 to -87, keyY 60 gives 0 to 3; vx is 117 to 120.
						vy = (keyY - 60) * 5 + (int )((cur >> 2) % 4);
						vx = 120 - (int )((cur >> 4) % 4);
						
						// Steep launches lose horizontal speed: vy -90 takes 25 off vx.
						if( vy < -40)  {
							vx -= (-40 - vy) / 2;
						}
						
						x += vx / 12;
						break;
					} 
					
					playSound(missSound);
				} 
				
				break;
			case 5:
				reset();
				break;
			case 0: 
				default: 
		} 
		}
	} 

	// Resets the game to its start state.
	void reset()
	{
		state = 0;
		stateCnt = 0;
		x = 0; 
		y = 7; 
		bouncePos = -500;
		
		g_background.drawImage( yeti_normal, 167, 41, Graphics.TOP | Graphics.LEFT);
		
		playSound(startSound);
	}
	
	// These system routines are identifying whether the device supports
	// various features.
	boolean isClassAvailable( String className)
	{
		boolean available = false;
		try
		{
			Class.forName( className);
			available = true;
		} 
		catch( Exception e) {}
		return available;
    }
    
	// Loads a PNG from the color or black-and-white image folder.
	Image loadImage( String name) throws java.io.IOException
	{
		return Image.createImage( (colorDisplay?"images/":"images.bw/")+name +".png");
	}

	Player loadSound(String name)
	{
		// Without the media manager there is no sound.
		if (!hasMediaManager) return null;
		
		Player sound=null;
		try
		{
			sound = Manager.createPlayer("file://"+ name );			
        	sound.realize();
        	sound.prefetch();
		} catch (Exception e) {sound=null;}
		return sound;
	}
	void playSound(Player s)
	{
		if (s!= null)
		{
			try { s.start();} catch (Exception e) {}
		}
		
	}
		
	// Draws the slide track on the ground.
	void drawGroundLine( int xmin, int xmax)
	{
		if (colorDisplay) 
		{
			g_back_buffer.setColor( 0xd0d0e0);
			g_back_buffer.drawLine( xmin, 70, xmax-1, 70);
			g_back_buffer.setColor( 0xb0b0e0);
			g_back_buffer.drawLine( xmin, 71, xmax, 71); 
		} 
		else {
			g_back_buffer.setStrokeStyle( Graphics.DOTTED);
			g_back_buffer.setColor( 0x000000);
			g_back_buffer.drawLine( xmin, 71, xmax, 71);
		} 
	}

    // Ends the round and renders the distance label.
	void showResult( boolean crashed) { 
		state = 5;
		stateCnt = 0;
		this.crashed = crashed;
		g_result.setColor( 0xffff00);
		g_result.fillRect( 0, 0, 32, 15);
		g_result.setColor( 0x000000);
		g_result.drawRect( 0, 0, 32, 15);
		// Distance is x/20 with one decimal from (x/2)%10: x 1234 shows 61.7.
		g_result.drawString( Integer.toString( x / 20) + "." + Integer.toString((x / 2) % 10), 16, 4, Graphics.TOP | Graphics.HCENTER);
	}

	
	public void run() 
	{
		Image frame = null;
		while(running) 
		{
			// scrolling background to the correct position after 
			// game play.
			int xrel, xstart, xpos;
			// Both branches agree at x 600, with xstart 28 and the background at -94, so the view
			// changes without a jump.
			if( x <= 600) 
			{
				g_back_buffer.drawImage( background, -94, 0, Graphics.TOP | Graphics.LEFT);
				xstart = 88 - (x / 10);
				xrel = 88 - (bouncePos / 10);
				xpos = 88 - (dropPos / 10);
			}
			else {
				g_back_buffer.drawImage( background, x > 1540 ? 0 :  (x / 10 - 154), 0, Graphics.TOP | Graphics.LEFT);
				xstart = 28;
				xrel = 28 + (x / 10) - (bouncePos / 10);
				xpos = 28 + (x / 10) - (dropPos / 10);
				
				if(x >= 1500) 
				{
					// One pole every 100 pixels from x 1500: x 2300 gives xt 80, idx 0, xoff 58.
					int xt = (x / 10 - 150);
					
					int idx  = xt / 100, 
						xoff = xt % 100 - 22;
						
					g_back_buffer.drawImage(  stolb[ idx], xoff, 60, Graphics.HCENTER | Graphics.VCENTER);
					
					if(idx > 0) 
							g_back_buffer.drawImage(  stolb[ idx-1], xoff + 100, 60, Graphics.HCENTER | Graphics.VCENTER);
				} 
				
			}
					

			// Place the yama
			
			g_back_buffer.drawImage(  yama, xrel, 71, Graphics.HCENTER | Graphics.VCENTER);
			
			// Keys change the same fields, so the update holds the canvas's lock.
			synchronized (this) {
			switch( state) {
				case 0: 
					// lookstand animation
					frame = ping_stand; 
					stateCnt++; 
					if(stateCnt == 7)	
					{
						state = 1;
					}
					
					break;
					
				case 1:
					// lookstand animation
					frame = ping_look;
					break; 
				case 2: 
					frame = ping_jump; stateCnt++;
					if( stateCnt > 2) 
					{
						frame = ping_drop;
						vy += 5;
						y += vy / 10;
						if( y >= 65) {
							playSound(bumpSound);
							showResult( true);
						} 
					} 
					
					break;
				case 3: 
					x += vx;
					y += vy / 10;	
					vy += 5;
					
					g_back_buffer.drawImage( ten, xstart, 70, Graphics.HCENTER | Graphics.VCENTER);
					// Index (vy/30)+4 stays in 0..8 only while vy is between -149 and 149.
					frame = ping_a[ (vy / 30) + 4];
					// If flying into ground.
					
					if(y >= 69) {  
						// Landing speed picks the outcome: below 25 slide, below 86 bounce,
						// otherwise the round ends.
						if( vy < 25) {
							// Flat landing: we "slide" further.
							y = 69;
							state = 4;
							dropPos = x;
							playSound(slideSound);
						} 
						else {
							if( vy < 86) {
								// Bounce off the ground.
								vx -= 10; y = 70; vy = -(vy * 10) / 18;
								bouncePos = x;
								frame = ping_a[4];
								playSound(bumpSound);
							} else {
								// Too steep: the round ends.
								playSound(bumpSound);
								showResult( true); frame = flag_normal;
							}
						}
					}
						
					break;
					
				 case 4:  
					frame = ping_a[4];
					x += vx; vx -= 20;	
					// vx = longitudinal velocity.
					// 20 is our friction.

			    	drawGroundLine( xstart, xpos);
			    	
			    	// Friction takes 20 per frame, so vx 120 reaches -20 after seven frames and
			    	// ends the slide.
			    	if( vx <= -9) {
			    		showResult( false);
			    	}
      
					break;
				case 5: 
					frame = crashed ? flag_normal : flag_victory;
					y = 69;
					// Let the result label drop in from above.
					
					int yt = ++stateCnt * 7 - 70;
					yt = yt > 40 ? 40 : yt;
					
					g_back_buffer.drawImage( result, xstart, yt, Graphics.TOP | Graphics.RIGHT);
					
					g_back_buffer.setColor( 0xE00000);
					// Small red pole below the label.
					g_back_buffer.drawRect( xstart, yt, 1, 30);
					
					if( !crashed) 
						drawGroundLine( xstart, xpos);
					break;
			}
			}
			
			// Draw the penguin.
			g_back_buffer.drawImage( frame, xstart, y, Graphics.HCENTER | Graphics.VCENTER);
			
			// Finally we blit the back_buffer to screen and use extendedImage,
			// if it is available.
			// After the += 50 below, time is the next frame's deadline, which keyPressed reads.
			time = System.currentTimeMillis();

			if (hasExtendedImage) extendedImage.blitToScreen( 0, 0);
			else this.repaint();
			

			
			// Keep a frame time of about 50 ms.
			time += 50;
			long d = time - System.currentTimeMillis();
			if (d>0) {
				try	{	Thread.sleep(d);}
				catch (Exception e) {}
			}

		}
  
	} 
}
