/*
 * Loads an M3G world from a resource, looks up its nodes by user ID with world.find, and keeps
 * them in static fields so later calls only toggle rendering, swap textures and choose cameras.
 * loadScene must run before anything else, because every other method reads the fields it fills;
 * it calls setupCameras and then setupTrackNodes. selectView sets the active camera and the
 * animation time for a view. showActiveCars picks kart models from the vehicleIndex values in
 * RaceManager.cars. RaceManager.updateRace calls applyTexture every tick with
 * GameCanvas.tickCounter % 3, which cycles the jump textures on the first sign mesh.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

final class RaceScene
{
	static World world = null;

	/**
	 * Hardware renderer.
	 */
	static Graphics3D graphics3D = null;

	/**
	 * Scene light.
	 */
	static Light sunLight = null;

	
	/**
	 * Car models and their pivots.
	 */
	static Node[] kartNodes = null;
	/**
	 * Indexed in parallel with kartNodes and wheelNodes by car slot, so a vehicleIndex selects the
	 * model, pivot and wheels of the same car.
	 */
	static Node[] kartPivots = null;

	/**
	 * Cameras.
	 */
	static Camera playerCamera = null, introCamera = null, overviewCamera = null;

	static Mesh markerMesh = null;
	
	static Mesh helperMesh = null;
 
	/**
	 * Mode sign meshes.
	 */
	static Mesh[] signMeshes = null;

	/**
	 * Track scene nodes.
	 */
	static Node[] wheelNodes = null;
	static Mesh trackMesh = null;
	static Mesh[] checkpointMeshes = null;
	static Node[] positionNodes = null;
	static Node trackRoot = null;
	static Node hintNode = null;

    /**
	 * Car model indices in <code>RACING_3D</code>.
	 */
	static final int[] carNodeIds =
		{
		43, 135, 89, 66, 112, 412, 572, 492, 452, 532
		};

	/**
	 * Car pivot indices in <code>RACING_3D</code>.
	 */
	static final int[] pivotNodeIds =
		{
		42, 128, 82, 65, 105, 411, 559, 479, 451, 519
		};

	/**
	 * Car height values of start positions.
	 */
	static float[] startHeights = new float[carNodeIds.length];


	
	/**
	 * Checkpoint mesh indices in <code>RACING_3D</code>.
	 */
	static final int[] checkpointMeshIds = 
		{
		268, 276, 284, 292, 300, 308, 316, 324, 332, 340, 
		366
		};

	/**
	 * Order numeral indices in <code>RACING_3D</code>.
	 */
	static final int[] positionNodeIds =
		{
		163, 175, 187, 204, 216, 254, 242
		};

	/**
	 * Mode sign mesh indices in <code>RACING_3D</code>.
	 */
	static final int[] signMeshIds =
		{
		584, 590, 596
		};

		/**
	 * Wheel node indices in <code>RACING_3D</code>.
	 */
	static final int[] wheelNodeIds =
		{
		31, 134, 88, 54, 111, 391, 571, 491, 431, 531
		};

	/**
	 * Textures for jump effect.
	 */
	static Texture2D[] textures = new Texture2D[ImageBank.jumpImages.length];

	/**
	 * Animation speed.
	 */
	static int animSpeed = 159;

	/**
	 * Scene light intensity.
	 */
	static float lightIntensity = 3.0f;

	/**
	 * Sets scene light intensity to the given level minus 0.5.
	 */
	public static final void setLightLevel(float level)
	{
		// The level is offset, so a level of 3.0 gives an intensity of 2.5; loadScene sets
		// lightIntensity directly, without the offset.
		sunLight.setIntensity(level - 0.5f);
	}

	/**
	 * Loads M3G scenegraph and all required scene objects.
	 */
	public static final void loadScene() throws Exception, Error
	{
		graphics3D = Graphics3D.getInstance();
		// Loader.load returns every root object in the file; the first must be the World, or the
		// cast throws ClassCastException.
		Object3D[] worlds = Loader.load("/3DRacing_zl(updatedShadow).m3g");
		world = (World)worlds[0];
		// Progress reaches 60 after the file loads, then 70, 72, up to 88 across the ten car
		// slots.
		GameStateManager.loadProgress = 60;

		sunLight = (Light)world.find(2);
		sunLight.setIntensity(lightIntensity);
		sunLight.setColor(0xffffff);

		kartNodes = new Node[carNodeIds.length];
		kartPivots = new Node[carNodeIds.length];
		wheelNodes = new Node[wheelNodeIds.length];
		
		float[] position = new float[3];
		for (int i = 0; i < carNodeIds.length; i++)
		{
			kartNodes[i] = (Node)world.find(carNodeIds[i]);
			kartPivots[i] = (Node)world.find(pivotNodeIds[i]);
			wheelNodes[i] = (Node)world.find(wheelNodeIds[i]);
			kartNodes[i].getTranslation(position);
			// Index 2 of the translation is the z component, kept as that slot's height at the
			// start.
			startHeights[i] = position[2];
			// An angle of 0 is no rotation, so every pivot starts at the identity orientation
			// whatever the file holds.
			kartPivots[i].setOrientation(0.0f, 0.0f, 0.0f, 1.0f);
			GameStateManager.loadProgress = 70 + 2 * i;
		}

		trackMesh = (Mesh)world.find(616);

		checkpointMeshes = new Mesh[checkpointMeshIds.length];
		for (int i = 0; i < checkpointMeshIds.length; i++)
		{
			checkpointMeshes[i] = (Mesh)world.find(checkpointMeshIds[i]);
			// Every checkpoint stays hidden until showCheckpoint enables one.
			checkpointMeshes[i].setRenderingEnable(false);
		}

		trackRoot = (Node)world.find(341);

		setupCameras();
		setupTrackNodes();

		markerMesh = (Mesh)world.find(143);
		markerMesh.setScale(0.1f, 0.1f, 0.1f);
		markerMesh.setRenderingEnable(false);
		

		
	}

	private static final void setupCameras()
	{
		helperMesh = (Mesh)world.find(351);
		helperMesh.setRenderingEnable(false);
		playerCamera = (Camera)world.find(343);
		adjustCameraFov(playerCamera);
		Group parent = (Group)playerCamera.getParent();
		// An M3G node can have only one parent, so the camera must be removed before
		// world.addChild accepts it; afterwards its transform is relative to the world root, not
		// the old group.
		parent.removeChild(playerCamera);
		world.addChild(playerCamera);

		introCamera = (Camera)world.find(223);

		overviewCamera = (Camera)world.find(573);
		adjustCameraFov(overviewCamera);

		
	}

	private static final void setupTrackNodes()
	{
		world.find(13);

		positionNodes = new Node[positionNodeIds.length];
		for (int i = 0; i < positionNodeIds.length; i++)
		{
			positionNodes[i] = (Node)world.find(positionNodeIds[i]);
			positionNodes[i].setRenderingEnable(false);
		}
		
		
		hintNode = (Node)world.find(229);
		hintNode.setRenderingEnable(false);
		try
		{
			for (int i = 0; i < ImageBank.jumpImages.length; i++)
			{
				Image2D image =
					new Image2D(Image2D.RGB, ImageBank.jumpImages[i]);
				// Texture2D needs image sides that are powers of two; if any image fails, the loop
				// stops and the remaining textures stay null.
				textures[i] = new Texture2D(image);
			}
		}
		catch (Exception e)
		{
			System.out.println("jump setTexture failed: " + e);
		}

		signMeshes = new Mesh[signMeshIds.length];
		for (int i = 0; i < signMeshIds.length; i++)
		{
			signMeshes[i] = (Mesh)world.find(signMeshIds[i]);
			signMeshes[i].setRenderingEnable(false);
		}	
	}

	public static final void applyTexture(int number)
	{
		// The index comes from tickCounter % 3, so it is 0, 1 or 2; the texture goes to texture
		// unit 0 of submesh 0.
		signMeshes[0].getAppearance(0).setTexture(0, textures[number]);
	}

	private static final void adjustCameraFov(Camera camera)
	{
		float[] projection = new float[4];
		camera.getProjection(projection);
		// For a perspective camera, getProjection returns fovy, aspect ratio, near and far; the
		// aspect becomes 0.8125, the fovy and near plane are kept, and the far plane becomes
		// 10000.
		projection[1] = 52f / 64f;
		camera.setPerspective(
			projection[0], projection[1], projection[2], 10000f);
	}

	/**
	 * Selects the world camera for the given view (0 or 2) and synchronizes
	 * animations of the scene accordingly.
	 */
	public static final void selectView(int view)
	{
		switch (view)
		{
			case 0:
				world.setActiveCamera(overviewCamera);

				// Set the animation time to 62 steps of animSpeed.
				world.animate(62 * animSpeed);

				// Index 6 is the last of the seven position nodes.
				showPosition(6);
				hintNode.setRenderingEnable(false);
				showSign(-1);

				// Show all cars.
				for (int i = 0; i < kartNodes.length; i++)
					kartNodes[i].setRenderingEnable(true);
				for (int i = 0; i < checkpointMeshIds.length; i++)
					checkpointMeshes[i].setRenderingEnable(false);

				// Only the wheels of slots 5 to 9 are hidden; slots 0 to 4 keep their current
				// state.
				for(int i=5;i<wheelNodeIds.length;i++){
					wheelNodes[i].setRenderingEnable(false);
				}
				
				return;
			case 2:
				world.setActiveCamera(playerCamera);

				// Start scene animation from the beginning
				world.animate(0);

				// RaceManager.cars must already be filled by RaceManager.startRace, or this throws
				// NullPointerException.
				showActiveCars();
				// currentTrack indexes the seven position nodes directly, so it must be between 0
				// and 6.
				showPosition(RaceScreen.currentTrack);
				hintNode.setRenderingEnable(false);
				showSign(RaceScreen.currentTrack);

				// Hide markers.
				for (int i = 0; i < checkpointMeshIds.length; i++)
					checkpointMeshes[i].setRenderingEnable(false);

				// Only views 0 and 2 change the scene; any other value leaves the camera and
				// visibility as they are.
				break;
			default:
				break;
		}
	}

	/**
	 * Shows only the car models of the cars in the race.
	 */
	public static final void showActiveCars()
	{
		for (int i = 0; i < kartNodes.length; i++)
			kartNodes[i].setRenderingEnable(false);

		for (int i = 0; i < RaceManager.cars.length; i++)
		{
			// Two cars with the same vehicleIndex would just enable the same model twice.
			kartNodes[RaceManager.cars[i].vehicleIndex].
				setRenderingEnable(true);
		}
	}

	/**
	 * Renders one frame of the scene.
	 */
	public static final void renderFrame(Graphics g)
	{
		// The target must be bound before render, and releaseTarget completes the frame into g
		// before the next bind.
		graphics3D.bindTarget(g);
		graphics3D.render(world);
		graphics3D.releaseTarget();
	}

	/**
	 * Shows only the given car model, or none for -1.
	 */
	public static final void showCar(int id)
	{
		// kartPivots has the same length as kartNodes, since both are sized from carNodeIds.
		for (int i = 0; i < kartPivots.length; i++)
		{
			kartNodes[i].setRenderingEnable(false);
		}
		if(id!=-1)kartNodes[id].setRenderingEnable(true);
	}

	/**
	 * Shows or hides checkpoint markers.
	 */
	public static final void showCheckpoint(int id)
	{
		for (int i = 0; i < checkpointMeshes.length; i++)
		{
			checkpointMeshes[i].setRenderingEnable(false);
		}

		if (id != -1)
		{
			checkpointMeshes[id].setRenderingEnable(true);
			// The mesh in slot 10 (ID 366) is shown together with any chosen checkpoint, so id
			// must be between 0 and 10.
			checkpointMeshes[10].setRenderingEnable(true);
		}
	}

	/**
	 * Shows or hides position markers.
	 */
	public static final void showPosition(int trackIndex)
	{
		for (int i = 0; i < positionNodeIds.length; i++)
		{
			positionNodes[i].setRenderingEnable(false);
		}
		/**
		 * Track position sign.
		 */
		if (trackIndex != -1)
		{
			positionNodes[trackIndex].setRenderingEnable(true);
		}
	}

	/**
	 * Shows or hides mode signs.
	 */
	public static final void showSign(int trackIndex)
	{
		for (int i = 0; i < signMeshIds.length; i++)
		{
			signMeshes[i].setRenderingEnable(false);
		}

		if (trackIndex != -1)
		{
			// Only tracks 0, 4 and 5 have a sign; any other track leaves all signs hidden.
			switch (trackIndex)
			{
				case 0:
					signMeshes[0].setRenderingEnable(true);
					break;
				case 4:
					signMeshes[1].setRenderingEnable(true);
					break;
				case 5:
					signMeshes[2].setRenderingEnable(true);
					break;
				default:
					break;

			}
		}
	}
}
