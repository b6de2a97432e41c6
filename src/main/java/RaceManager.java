import java.util.Random;

final class RaceManager
{
	static Racer[] cars = null;
	static Racer playerCar;
	static TrackData trackData;

	/**
	 * Creates <code>cars</code> and starts a new race.
	 */
	public static final void startRace(int type)
	{
		// Start a new race with the player's car first.
		if (type == 0)
		{
			// The player's car is always cars[0], so playerCar can be set before the opponents are
			// chosen.
			trackData = new TrackData(RaceScreen.currentTrack);

			// Only the player's car.
			if (RaceScreen.gameMode == 2)
			{
				cars = new Racer[1];
				cars[0] = new Racer(Racer.playerIndex);

				playerCar = cars[0];
			}
			else
			{
				// Player and four other cars.
				cars = new Racer[5];

				cars[0] = new Racer(Racer.playerIndex);

				playerCar = cars[0];
				if (RaceScreen.gameMode == 1)
				{
					// Pick random opponents from all cars.
					int[] rand = new int[10];
					// The opponents are drawn from a shuffled list of all ten cars. When an entry
					// equals the player's index, i is decremented so that slot is filled by the
					// next entry, while count still moves on. At most five entries are read.
					for (int i = 0; i < 10; i++)
					{
						rand[i] = i;
					}
					TrigTable.shuffle(rand);
					int count = 0;
					for (int i = 1; i < cars.length; i++)
					{
						if (rand[count] == Racer.playerIndex)
						{
							i--;
						}
						else
							cars[i] = new Racer(rand[count]);
						count++;
					}

				}
				else
				{
					// Pick opponents from the two car groups depending on
					// the tournament index.
					int[] easycount =
						{
						0, 1, 2, 3, 4
						};
					int[] rand = new int[5];
					for (int i = 0; i < 5; i++)
					{
						rand[i] = i + 5;
					}
					TrigTable.shuffle(easycount);
					TrigTable.shuffle(rand);
					// Tournament 0 takes opponents from cars 0..4 only, and tournament 2 or higher
					// takes them from cars 5..9 only.
					if (RaceScreen.tournamentIndex == 0)
					{
						int count = 0;
						for (int i = 1; i < cars.length; i++)
						{
							if (easycount[count] == Racer.playerIndex)
								i--;
							else
								cars[i] = new Racer(easycount[count]);
							count++;
						}
					}
					else if (RaceScreen.tournamentIndex == 1)
					{
						int count = 0;
						for (int i = 1; i < cars.length; i++)
						{
							// Slots 1 and 2 come from the first group and slots 3 and 4 from the
							// second. Both lists are read through the shared count, so the second
							// list is entered at the offset already used by the first.
							if (i < 3)
							{
								if (easycount[count] == Racer.playerIndex)
									i--;
								else
									cars[i] = new Racer(easycount[count]);
							}
							else
							{
								if (rand[count] == Racer.playerIndex)
									i--;
								else
									cars[i] = new Racer(rand[count]);

							}
							count++;
						}
					}
					else
					{
						int count = 0;
						for (int i = 1; i < cars.length; i++)
						{
							if (rand[count] == Racer.playerIndex)
								i--;
							else
								cars[i] = new Racer(rand[count]);
							count++;
						}
					}
				}
			}
			// The grid is shuffled before update, so each car's first update already sees its
			// start position.
			shuffleStartGrid();

			for (int i = 0; i < cars.length; i++)
				cars[i].setDifficulty(false);

			for (int i = 0; i < cars.length; i++)
				cars[i].update();
		}

		// Five cars in fixed order on the first track, all marked finished.
		else if (type == 1)
		{

			trackData = new TrackData(0);

			// This mode always uses car 0 as the player and starts with every car marked finished.
			Racer.playerIndex = 0;

			cars = new Racer[5];
			for (int i = 0; i < 5; i++)
			{
				cars[i] = new Racer(i);
				cars[i].finished = true;
			}

			playerCar = cars[0];

			shuffleStartGrid();
		}
		else
		{
			// Restart with the current cars.

			trackData = new TrackData(RaceScreen.currentTrack);

			for (int i = 0; i < cars.length; i++)
			{
				cars[i].reset();
				// A restart puts each car on the grid by its standing. It is the rank
				// written by the points ranking in checkLapCompletion.
				cars[i].car_index = cars[i].standing;
				cars[i].position[0] = TrackData.startPositions[trackData.trackIndex][cars[i].car_index][0];
				cars[i].position[1] = TrackData.startPositions[trackData.trackIndex][cars[i].car_index][1];
				cars[i].setDifficulty(false);
			}

		}
		System.gc();
	}

	/**
	 * Updates the properties of all racing karts.
	 */
	public static final void updateCars()
	{
		for (int i = 0; i < cars.length; i++)
		{
			if ((RaceScreen.state == 1) && (cars[i].vehicleIndex == playerCar.
				vehicleIndex))
				cars[i].advanceRoute();
			else
				cars[i].steerToCheckpoint();
		}
	}

	public static final void updateRace(int triger)
	{
		for (int i = 0; i < cars.length; i++)
		{
			// Starting j at i and skipping i == j tests each unordered pair exactly once.
			for (int j = i; j < cars.length; j++)
			{
				if ((i != j) && !cars[i].isFalling() && !cars[j].isFalling())
				{
					resolveCollision(cars[i], cars[j]);
				}
			}
		}

		for (int i = 0; i < cars.length; i++)
		{
			cars[i].update();
		}
		RaceScene.applyTexture(GameCanvas.tickCounter % 3);

		// Trigger 0 runs the race bookkeeping. Any other value only advances the player's route or
		// updates collisions.
		if (triger == 0)
		{
			sortByPosition();
			updateElapsedTimes();
			checkLapCompletion();
		}
		else
			updateCars();
	}

	/**
	 * Checks which racing karts have finished and shows the race result screen
	 * if the player is one of them.
	 */
	private static final void checkLapCompletion()
	{
		for (int i = 0; i < cars.length; i++)
		{
			// A car counts as finished once lapsDone reaches the lap count of the track.
			if (cars[i].finished || (cars[i].lapsDone < TrackData.lapCounts[
									 trackData.trackIndex]))
				continue;

			cars[i].finished = true;
			int lap = TrackData.lapCounts[trackData.trackIndex] - 1;

			// Calculate race time(s).
			if (lap >= 0)
			{
				if (lap > 0)
				{
					// The last lap time is the total time minus all earlier laps. For example,
					// with 3 laps, a total of 90000 ms and earlier laps of 30000 and 29000, the
					// last lap is 31000.
					cars[i].lapTimes[lap] = cars[i].raceTime;
					for (int j = 0; j < lap; j++)
					{
						cars[i].lapTimes[lap] -= cars[i].lapTimes[j];
					}
				}
				else
				{
					cars[i].lapTimes[lap] = cars[i].raceTime;
				}

				cars[i].elapsedTime = cars[i].raceTime;

				// Check best times.
				if (cars[i].vehicleIndex == playerCar.vehicleIndex)
				{
					// A stored best of 0 means no record yet, so the first finish always sets it.
					if ((TrackData.lapTimes[trackData.trackIndex] == 0)
						|| (cars[i].lapTimes[lap] <
							TrackData.lapTimes[trackData.trackIndex]))
					{
						TrackData.lapTimes[trackData.trackIndex] =
							cars[i].lapTimes[lap];
					}

					if ((TrackData.trackTimes[trackData.trackIndex] == 0)
						|| (cars[i].elapsedTime <
							TrackData.trackTimes[trackData.trackIndex]))
					{
						TrackData.trackTimes[trackData.trackIndex] =
							cars[i].elapsedTime;
					}
				}
			}
			if (cars[i].vehicleIndex == playerCar.vehicleIndex)
			{
				// Add points by start grid order and rank the cars by points.

				if (RaceScreen.gameMode == 0)
				{
					// Points go by car_index, so the leader gets 8, then 4, 2, 1 and last place 0.
					// This block expects exactly five cars.
					int[] point =
						{
						8, 4, 2, 1, 0
					};
					for (int e = 0; e < cars.length; e++)
						cars[e].score += point[cars[e].car_index];

					int[] pointpre = new int[5];
					for (int e = 0; e < 5; e++)
					{
						cars[e].standing = e;
						pointpre[e] = cars[e].score;
					}

					for (int e = 0; e < cars.length; e++)
					{
						for (int f = 0; f < cars.length; f++)
						{
							if (f == e)
								continue;
							// Pairwise swaps move the car with more points to the lower rank. On
							// equal points the player is moved ahead. After a swap the pass starts
							// again, so it ends only when no pair is out of order.
							if (((pointpre[e] > pointpre[f]) &&
								 (cars[e].standing > cars[f].standing))
								|| (pointpre[e] < pointpre[f]) &&
								(cars[e].standing < cars[f].standing))
							{
								int s = cars[e].standing;
								cars[e].standing = cars[f].standing;
								cars[f].standing = s;
								e = -1;
								break;
							}
							else if ((pointpre[e] == pointpre[f]) &&
									 (cars[e].vehicleIndex ==
									  playerCar.vehicleIndex) &&
									 (cars[e].standing > cars[f].
									  standing))
							{
								int s = cars[e].standing;
								cars[e].standing = cars[f].standing;
								cars[f].standing = s;
								e = -1;
								break;
							}
						}
					}
				}

				((RaceScreen)GameStateManager.screens[2]).
					setState(6);
			}
			else
			{
				continue;
			}

			return;
		}
	}

	/**
	 * Updates the elapsed time of the cars that have not finished.
	 */
	private static final void updateElapsedTimes()
	{
		long now = System.currentTimeMillis();

		for (int i = 0; i < cars.length; i++)
		{
			if ((RaceScreen.state == 1) && !cars[i].finished)
			{
				// While racing, raceTime holds the milliseconds elapsed since the race start, not
				// an absolute time.
				cars[i].raceTime = now - RaceScreen.raceStartTime;
			}
		}
	}

	/**
	 * Randomly rearranges the 'car_index' values of the active karts so that
	 * the order of starting positions changes for each race.
	 */
	private static final void shuffleStartGrid()
	{
		// Assign temporary indexes.
		Random rnd = new Random();
		for (int i = 0; i < cars.length; i++)
		{
			cars[i].car_index = i;
		}

		// The player (cars[0]) goes to the back of the grid. The shuffle below starts at index 1,
		// so the player's slot is never changed again.
		if (cars.length > 1)
		{
			// Swap the grid positions of the first and the last car.
			cars[cars.length - 1].car_index = cars[0].car_index;
			cars[0].car_index = cars.length - 1;

			// Shuffle the other grid positions.
			for (int i = 1; i < cars.length; i++)
			{
				for (int j = i; j < cars.length; j++)
				{
					if ((j != i) && (rnd.nextInt(2) == 0))
					{
						int temp = cars[i].car_index;
						cars[i].car_index = cars[j].car_index;
						cars[j].car_index = temp;
					}
				}
			}
		}
		for (int i = 0; i < cars.length; i++)
		{
			cars[i].position[0] = TrackData.startPositions[trackData.trackIndex][cars[i].car_index][0];
			cars[i].position[1] = TrackData.startPositions[trackData.trackIndex][cars[i].car_index][1];
		}
	}

	/**
	 * Sorts the cars based on their current track position.
	 */
	private static final void sortByPosition()
	{
		// Calculate distances from the previous checkpoints.
		float[] distances = new float[cars.length];
		for (int i = 0; i < cars.length; i++)
		{
			float[] dist =
				{
				cars[i].prevCheckpointPos[0] - cars[i].position[0],
				cars[i].prevCheckpointPos[1] - cars[i].position[1]
			};
			// This is the squared distance from the previous checkpoint. A larger value is treated
			// as further along the track.
			distances[i] = TrigTable.dot2(dist, dist);
		}

		// Finished cars keep their car_index, and the others swap pairwise until a lower car_index
		// means ahead: first by lap count, then by distance.
		for (int i = 0; i < cars.length; i++)
		{
			if (cars[i].finished)
				continue;

			for (int j = 0; j < cars.length; j++)
			{
				if ((i == j) || cars[j].finished)
					continue;

				// Compare lap counts first.
				if (((cars[i].lapCount < cars[j].lapCount) &&
					 (cars[i].car_index < cars[j].car_index))
					|| ((cars[i].lapCount > cars[j].lapCount) &&
						(cars[i].car_index > cars[j].car_index)))
				{
					int temp = cars[i].car_index;
					cars[i].car_index = cars[j].car_index;
					cars[j].car_index = temp;
				}
				else
				{
					if (cars[i].lapCount == cars[j].lapCount)
					{
						// Compare distances.
						if (((distances[i] > distances[j]) &&
							 (cars[i].car_index < cars[j].car_index))
							|| ((distances[i] < distances[j]) &&
								(cars[i].car_index > cars[j].car_index)))
						{
							int temp = cars[i].car_index;
							cars[i].car_index = cars[j].car_index;
							cars[j].car_index = temp;
						}
					}
				}
			}
		}
	}

	public static final void  applyHeldKeys(int[] holdFrames)
	{
		// holdFrames[2] steers right and holdFrames[3] steers left. A value above 2 gives full lock,
		// otherwise half. Brake takes priority over acceleration.
		if (holdFrames[2] > 0)
		{
			if (holdFrames[2] > 2)
			{
				playerCar.steerRightFull();
			}
			else
			{
				playerCar.steerRight(0.5f);
			}
		}
		else if (holdFrames[3] > 0)
		{
			if (holdFrames[3] > 2)
				playerCar.steerLeftFull();
			else
				playerCar.steerLeft(0.5f);
		}
		if (holdFrames[1] > 0)
		{
			playerCar.setBrake();
		}
		else if (holdFrames[0] > 0)
		{
			playerCar.setAccelerate(1.0f);
		}
		else
		{
			playerCar.setAccelerate(1.0f);
		}
	}

	/**
	 * Pushes two overlapping cars apart and changes their rebound velocities
	 * and steering.
	 */
	public static final void resolveCollision(Racer car1, Racer car2)
	{

		float diff, diff1, diff2, dist;
		float[] n_vector = new float[2];

		// Cars more than 10 apart in altitude never collide.
		if (Math.abs(car1.altitude - car2.altitude) > 10)
			return;

		diff1 = car1.position[0] - car2.position[0];

		// Two cars overlap when their distance is less than the sum of both radii.
		if (diff1 > car1.radius + car2.radius)
			return;

		diff2 = car1.position[1] - car2.position[1];

		if (diff2 > car1.radius + car2.radius)
			return;

		n_vector[0] = diff1;
		n_vector[1] = diff2;
		dist = (n_vector[0] * n_vector[0]) + (n_vector[1] * n_vector[1]);
		dist = (float)Math.sqrt(dist);
		if (dist > car1.radius + car2.radius)
			return;

		diff = car1.radius + car2.radius - dist;

		// When both cars sit at the same point there is no normal, so car1 is pushed diagonally
		// instead.
		if (dist == 0)
		{
			car1.position[0] += diff / 2;
			car1.position[1] += diff / 2;
			return;
		}

		n_vector[0] /= dist;
		n_vector[1] /= dist;

		float[] check = new float[2];

		check[0] = n_vector[0] * diff / 2;
		check[1] = n_vector[1] * diff / 2;
		// Only car1 is moved, and only by half the overlap.
		car1.position[0] += check[0];
		car1.position[1] += check[1];

		float[] res_velocity1 = new float[2];
		float[] res_velocity2 = new float[2];
		for (int dim = 0; dim < 2; dim++)
		{
			float P = 0;
			float T = 0;
			float A = 0;
			float B = 0;
			float C = 0;
			// On each axis, momentum P and twice the kinetic energy T are conserved. The quadratic
			// A*v2^2 + B*v2 + C = 0 gives car2's new velocity. If it has no real root, the
			// velocities are left unchanged.
			P = (car1.mass * car1.velocity[dim]) + (car2.mass * car2.velocity[dim]);
			T = (car1.mass * car1.velocity[dim] * car1.velocity[dim]) +
				(car2.mass * car2.velocity[dim] * car2.velocity[dim]);
			A = (float)((car2.mass + car1.mass) * car2.mass) / car1.mass;
			B = -2 * P * car2.mass / car1.mass;
			C = P * P / car1.mass - T;
			if (B * B - 4 * A * C < 0)
			{
				res_velocity1[dim] = car1.velocity[dim];
				res_velocity2[dim] = car2.velocity[dim];
			}
			else
			{
				float Q1, Q2;
				Q1 = (-B + (float)Math.sqrt(B * B - 4 * A * C)) / 2 / A;
				Q2 = (-B - (float)Math.sqrt(
					B * B - 4 * A * C)) / 2 / A;

				// One root equals car2's current velocity, meaning no exchange took place. A
				// difference below 0.01 selects the other root.
				int t1 =
					(int)((Q1 -
						   car2.
						   velocity[
						   dim]) *
						  100);
				if (t1 == 0)
				{
					res_velocity2[dim] = Q2;
				}
				else
				{
					res_velocity2[dim] = Q1;
				}

				res_velocity1[dim] = (P - (car2.mass * res_velocity2[dim])) /
					car1.mass;
			}
		}

		// A factor of 1.05 makes the bounce slightly stronger than elastic. pendingNudge stores
		// the change in velocity, not the new velocity itself.
		float f = 1.05f;
		float g = 200;
		for (int i = 0; i < 2; i++)
		{
			car1.pendingNudge[i] = (res_velocity1[i] * f) - car1.velocity[i];
			car2.pendingNudge[i] = (res_velocity2[i] * f) - car2.velocity[i];
		}

		float[] normal1 =
			{
			-car1.heading[1], car1.heading[0]
		};
		float[] normal2 =
			{
			-car2.heading[1], car2.heading[0]
		};
		// The steering kick is inversely proportional to mass, so a mass of 100 gives 2. It is
		// applied with opposite signs to the two cars.
		float tSteer = g / car2.mass;
		if ((car2.heading[0] * n_vector[0]) + (car2.heading[1] * n_vector[1]) < 0)
		{
			if ((normal2[0] * n_vector[0]) + (normal2[1] * n_vector[1]) < 0)
			{
				car2.steer += tSteer;
			}
			else
			{
				car2.steer -= tSteer;
			}
		}
		else
		{
			if ((normal2[0] * n_vector[0]) + (normal2[1] * n_vector[1]) < 0)
			{
				car2.steer += tSteer;
			}
			else
			{
				car2.steer -= tSteer;
			}
		}

		tSteer = g / car1.mass;
		if ((car1.heading[0] * n_vector[0]) + (car1.heading[1] * n_vector[1]) < 0)
		{
			if ((normal1[0] * n_vector[0]) + (normal1[1] * n_vector[1]) < 0)
			{
				car1.steer -= tSteer;
			}
			else
			{
				car1.steer += tSteer;
			}
		}
		else
		{
			if ((normal1[0] * n_vector[0]) + (normal1[1] * n_vector[1]) < 0)
			{
				car1.steer -= tSteer;
			}
			else
			{
				car1.steer += tSteer;
			}
		}
	}

}
